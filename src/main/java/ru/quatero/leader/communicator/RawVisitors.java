/*
 * Converts raw visitor records into Visitor objects created with the RU language code. Text fields
 * are copied unchanged, the order index comes from the caller instead of the record, and the trash
 * flag is parsed from text. Each visitor is activated before it is returned.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.Visitor;

public class RawVisitors extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<VisitorRecordItem> RECORDITEMS;

    public static class VisitorRecordItem  {
        public int id;
        public int visitor_status_id;
        public int user_id;
        public int exposition_id;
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
        public String mobilephone;
        public String avatar;
        public String city;
        public String country;
        public String email;

        public String whatsapp;
        public String telegram;
        public String view_contacts;

        public String trash;
        public String phone;

        /**
         * orderId is the caller's value, not a record field. The avatar is stored as received,
         * without the API host prefix that the image and profile mappers add.
         */
        public Visitor toVisitor(int orderId) {
            Visitor res = new Visitor("RU", id);
            res.setVisitorStatusId(visitor_status_id);
            res.setUserId(user_id);
            res.setExpositionId(exposition_id);

            res.setLastName(lastname);
            res.setFirstName(firstname);
            res.setSecondName(secondname);
            res.setCompany(company);
            res.setPost(post);

            res.setLastNameEn(lastname_en);
            res.setFirstNameEn(firstname_en);
            res.setSecondNameEn(secondname_en);
            res.setCompanyEn(company_en);
            res.setPostEn(post_en);

            res.setEmail(email);
            res.setMobilePhone(mobilephone);
            res.setCountry(country);
            res.setCity(city);
            res.setAvatar(avatar);

            res.setWhatsApp(whatsapp);
            res.setTelegram(telegram);
            res.setViewContacts(view_contacts);

            res.setOrderId(orderId);
            res.setPhone(phone);
            
            try {
                // Only text that parses to 1 marks the visitor as trashed: "1" or "01" give true
                // and "0" gives false. A null or non-numeric value is printed and treated as
                // false.
                res.setTrash(Integer.parseInt(trash) == 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                res.setTrash(false);
            }
            
            // Activation comes last, after the trash flag is settled on either path.
            res.activate();
            return res;
        }
    }
}
