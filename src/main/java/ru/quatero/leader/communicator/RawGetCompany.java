/*
 * Single-company reply whose upper-case fields sit directly on the answer object. toCompany copies
 * them into a Company built from RU and ID and then activates it.
 */
package ru.quatero.leader.communicator;

import ru.quatero.leader.providers.Company;

public class RawGetCompany extends RawApiAnswer {

	public long ID;
	public String NAME_RU;
	public String NAME_EN;
	public String SHORTNAME_RU;
	public String SHORTNAME_EN;
	public String DESCRIPTION_EN;
	public String DESCRIPTION_RU;
	public String SHORTDESC_EN;
	public String SHORTDESC_RU;
	public String IMAGE;
	public String LOGO;
	public String WEBSITE;
	public String EMAIL;
	public String CONTACTS_RU;
	public String CONTACTS_EN;
	public String LINK_PRES;
	public String LINK_VIDEO;

	public RawGetCompany() {

	}

	/**
	 * Sets the same sixteen fields as the RawGetCompanies converters, so both must be updated
	 * together when Company gains a field.
	 */
	public Company toCompany() {

		Company company = new Company("RU", ID);

		company.setNameRu(NAME_RU);
		company.setNameEn(NAME_EN);
		company.setShortNameRu(SHORTNAME_RU);
		company.setShortNameEn(SHORTNAME_EN);
		company.setDescriptionRu(DESCRIPTION_RU);
		company.setDescriptionEn(DESCRIPTION_EN);
		company.setShortDescRu(SHORTDESC_RU);
		company.setShortDescEn(SHORTDESC_EN);
		company.setImage(IMAGE);
		company.setLogo(LOGO);
		company.setWebsite(WEBSITE);
		company.setEmail(EMAIL);
		company.setContactsRu(CONTACTS_RU);
		company.setContactsEn(CONTACTS_EN);
		company.setLinkPres(LINK_PRES);
		company.setLinkVideo(LINK_VIDEO);
		company.activate();

		return company;
	}
}
