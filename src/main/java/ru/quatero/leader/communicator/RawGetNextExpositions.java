/*
 * Holds a list of exposition records, and toExposition converts each one into an Exposition model.
 * The conversion copies the names, descriptions and contact data per language, the HTML
 * descriptions, the chat, language and menu settings, and six pairs of additional info fields. It
 * builds the image, English image and logo URLs from the API host given by AuxManager, takes the
 * link out of dop_link, and uses 0 when there is no manager company. It then parses the dates and
 * calls activate last. Compared with RawGetExposition, the record uses lower-case keys and has
 * many more fields.
 */
package ru.quatero.leader.communicator;

import android.content.Context;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.utils.AuxManager;

public class RawGetNextExpositions extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ExpositionRecordItem> RECORDITEMS;

    public static class ExpositionRecordItem {
        public long id;
        public String name_ru;
        public String name_en;
        public String shortname_ru;
        public String shortname_en;
        public String datestart;
        public String dateend;
        public String contacts_en;
        public String contacts_ru;
        public String logo;
        public String image;
        public String image_en;
        public String description_ru;
        public String description_en;
        public long company_id;
        public String city;
        public String website;
        public String address;
        public String layout_expo;
        public String driving_directions;
        public String visitor_code;
        public String contact_info;
        public String contact_info_en;
        public String descr_html_ru;
        public String descr_html_en;
        public String dop_link;
        public String chats_visitor;
        public String chats_exhibitor;
        public String language_params;
        public String menu_params;
        public int is_visitor;
        public String additional_info;
        public String additional_info_en;
        public String additional_info2;
        public String additional_info2_en;
        public String additional_info3;
        public String additional_info3_en;
        public String additional_info4;
        public String additional_info4_en;
        public String additional_info5;
        public String additional_info5_en;
        public String additional_info6;
        public String additional_info6_en;
        /**
         * Boxed so it can be null; toExposition replaces null with 0.
         */
        public Integer manager_comp_id;
        public int app_life_status;
        public String rubricators;
        public String layout_regions;

        /**
         * Needs a Context only to reach AuxManager for the API host. Every field of the record is
         * passed on to the Exposition.
         */
        public Exposition toExposition(Context context) {
            Exposition exposition = new Exposition("RU", this.id);
            exposition.setName(this.name_ru, "RU");
            exposition.setName(this.name_en, "EN");
            exposition.setShortName(this.shortname_ru, "RU");
            exposition.setShortName(this.shortname_en, "EN");
            exposition.setDescription(this.description_ru, "RU");
            exposition.setDescription(this.description_en, "EN");
            exposition.setCompanyId(this.company_id);
            // image, image_en and logo are appended straight onto the API host string: host H and
            // path /files/a.png give H/files/a.png, with no separator added.
            exposition.setImageUrl(AuxManager.getInstance(context).getApiHost() + this.image);
            exposition.setImageEnUrl(AuxManager.getInstance(context).getApiHost() + this.image_en);
            exposition.setLogoUrl(AuxManager.getInstance(context).getApiHost() + this.logo);
            exposition.setLayoutExpo(this.layout_expo);
            exposition.setWebsite(this.website);
            exposition.setCity(this.city);
            exposition.setAddress(this.address);
            exposition.setContacts(this.contacts_ru);
            exposition.setContactsEn(this.contacts_en);
            exposition.setDrivingDirections(this.driving_directions);
            exposition.setLayoutExpo(this.layout_expo);
            exposition.setVisitorCode(this.visitor_code);
            exposition.setDescHtmlRu(this.descr_html_ru);
            exposition.setDescHtmlEn(this.descr_html_en);
            exposition.setChatVisitor(this.chats_visitor);
            exposition.setChatExhibitor(this.chats_exhibitor);
            exposition.setContactInfo(this.contact_info);
            exposition.setContactInfoEn(this.contact_info_en);
            exposition.setLanguageParams(this.language_params);
            exposition.setMenuParams(this.menu_params);
            exposition.setAdditionalInfo(this.additional_info);
            exposition.setAdditionalInfoEn(this.additional_info_en);
            exposition.setAdditionalInfo2(this.additional_info2);
            exposition.setAdditionalInfo2En(this.additional_info2_en);
            exposition.setAdditionalInfo3(this.additional_info3);
            exposition.setAdditionalInfo3En(this.additional_info3_en);
            exposition.setAdditionalInfo4(this.additional_info4);
            exposition.setAdditionalInfo4En(this.additional_info4_en);
            exposition.setAdditionalInfo5(this.additional_info5);
            exposition.setAdditionalInfo5En(this.additional_info5_en);
            exposition.setAdditionalInfo6(this.additional_info6);
            exposition.setAdditionalInfo6En(this.additional_info6_en);
            // app_life_status, and is_visitor further down, are passed on as ints without any
            // mapping.
            exposition.setAppLifeStatus(this.app_life_status);
            if (this.dop_link != null) {
                // Same rule as in RawGetExposition. The whole string must match, the greedy .*
                // takes the last href on a single line, and a value that does not match leaves the
                // dop link unset. For <a href="/plan.pdf">Plan</a> the link is /plan.pdf.
                Pattern p = Pattern.compile(".*href=\"([^\"]*)\".*");
                Matcher m = p.matcher(this.dop_link);
                if (m.matches()) {
                    exposition.setDopLink(m.group(1));
                }
            }
            // Unboxes the value when it is present; null becomes 0, so the Exposition always gets
            // a number.
            if (this.manager_comp_id != null) {
                exposition.setManagerCompId(this.manager_comp_id);
            } else {
                exposition.setManagerCompId(0);
            }

            // Dates use SystemUtils.StringToDateLong, as in RawGetExposition, and not the Moscow
            // variant used for programme items.
            exposition.setDateStart(SystemUtils.StringToDateLong(this.datestart));
            exposition.setDateFinish(SystemUtils.StringToDateLong(this.dateend));
            exposition.setIsVisitor(this.is_visitor);
            exposition.setRubricators(this.rubricators);
            exposition.setLayoutRegions(this.layout_regions);
            // activate comes after every setter, including the dates and the dop link.
            exposition.activate();
            return exposition;
        }
    }
}
