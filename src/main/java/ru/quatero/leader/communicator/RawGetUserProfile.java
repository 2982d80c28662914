/*
 * Maps the raw user profile answer onto the shared UserProfile instance rather than a new object,
 * so each call overwrites the profile the rest of the app reads. Name, company and post are
 * written twice: first after setLang("EN") from the _en fields, then after setLang("RU") from the
 * plain fields. The other fields are copied once, and the avatar path is prefixed with the API
 * host.
 */
package ru.quatero.leader.communicator;

import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;

class RawGetUserProfile extends RawApiAnswer {
    public long id;

    public long user_id;

    public String cart_guid;

    public long country_id;
    public long influence_id;
    public long gender_id;
    public long region_id;
    public long staffcount_id;
    public long responsibility_id;

    public String firstname;
    public String secondname;
    public String lastname;
    public String company;
    public String post;
    public String firstname_en;
    public String secondname_en;
    public String lastname_en;
    public String company_en;
    public String post_en;

    public String email;
    public String mobilephone;
    public String phone;
    public String phone_ext;
    public String website;

    public String city;
    public String user_info;
    public String company_info;

    public String avatar;

    public String whatsapp;
    public String telegram;
    public String view_contacts;


    /**
     * Returns UserProfile.getInstance(), so the caller gets the shared object, not a fresh one.
     */
    public UserProfile toUserProfile() {
        UserProfile res = UserProfile.getInstance();

        res.setId(id);

        res.setUserId(user_id);

        res.setCartGuid(cart_guid);

        res.setCountryId(country_id);
        res.setInfluenceId(influence_id);
        res.setGenderId(gender_id);
        res.setRegionId(region_id);
        res.setStaffCountId(staffcount_id);

        // The order of calls is setLang followed by the five name and company setters, first for
        // EN and then for RU. This leaves RU as the current language afterwards.
        res.setLang("EN");

        res.setFirstName(firstname_en);
        res.setSecondName(secondname_en);
        res.setLastName(lastname_en);
        res.setCompany(company_en);
        res.setPost(post_en);

        res.setLang("RU");

        res.setFirstName(firstname);
        res.setSecondName(secondname);
        res.setLastName(lastname);
        res.setCompany(company);
        res.setPost(post);

        res.setWhatsapp(whatsapp);
        res.setTelegram(telegram);
        res.setViewContacts(view_contacts);

        res.setEmail(email);
        res.setMobilePhone(mobilephone);

        res.setPhone(phone);
        res.setWebsite(website);
        // AuxManager is reached with a null context here. An avatar of "/img/a.png" yields the API
        // host followed by that path, while a null avatar appends the text null.
        res.setAvatar(AuxManager.getInstance(null).getApiHost() + avatar);
        res.setCity(city);
        res.setAboutCompany(company_info);
        res.setAboutMyself(user_info);

        return res;
    }
}
