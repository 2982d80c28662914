/*
 * Parsed company list whose rows either build a new Company or refresh an existing one. toCompany
 * creates a Company from RU and the row id, while updateCompany writes the same sixteen fields
 * onto a Company the caller supplies and leaves that object's id untouched. Both paths finish by
 * calling activate.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Company;

public class RawGetCompanies extends RawApiAnswer {

	public static class GetCompaniesRecordItem {
		public long id;
		public String name_ru;
		public String name_en;
		public String shortname_ru;
		public String shortname_en;
		public String description_en;
		public String description_ru;
		public String shortdesc_en;
		public String shortdesc_ru;
		public String image;
		public String logo;
		public String website;
		public String email;
		public String contacts_ru;
		public String contacts_en;
		public String link_pres;
		public String link_video;

		public GetCompaniesRecordItem() {

		}

		/**
		 * Overwrites each of the sixteen fields and passes null for any field the reply leaves
		 * out.
		 */
		public void updateCompany(Company company) {

			company.setNameRu(name_ru);
			company.setNameEn(name_en);
			company.setShortNameRu(shortname_ru);
			company.setShortNameEn(shortname_en);
			company.setDescriptionRu(description_ru);
			company.setDescriptionEn(description_en);
			company.setShortDescRu(shortdesc_ru);
			company.setShortDescEn(shortdesc_en);
			company.setImage(image);
			company.setLogo(logo);
			company.setWebsite(website);
			company.setEmail(email);
			company.setContactsRu(contacts_ru);
			company.setContactsEn(contacts_en);
			company.setLinkPres(link_pres);
			company.setLinkVideo(link_video);
			company.activate();
		}

		/**
		 * Its setter list duplicates updateCompany's, so a field added to one path must be added
		 * to the other to keep both in step.
		 */
		public Company toCompany() {

			Company company = new Company("RU", id);

			company.setNameRu(name_ru);
			company.setNameEn(name_en);
			company.setShortNameRu(shortname_ru);
			company.setShortNameEn(shortname_en);
			company.setDescriptionRu(description_ru);
			company.setDescriptionEn(description_en);
			company.setShortDescRu(shortdesc_ru);
			company.setShortDescEn(shortdesc_en);
			company.setImage(image);
			company.setLogo(logo);
			company.setWebsite(website);
			company.setEmail(email);
			company.setContactsRu(contacts_ru);
			company.setContactsEn(contacts_en);
			company.setLinkPres(link_pres);
			company.setLinkVideo(link_video);
			company.activate();

			return company;
		}
	};

	/**
	 * RECORDCOUNT is parsed on its own and is not checked against the size of RECORDITEMS.
	 */
	public int RECORDCOUNT;
	public List<GetCompaniesRecordItem> RECORDITEMS;

}
