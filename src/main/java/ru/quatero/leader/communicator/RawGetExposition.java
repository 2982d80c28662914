/*
 * Converts a single exposition answer, whose fields use upper-case keys, into an Exposition model.
 * toExposition copies the names, short names and descriptions per language, the plain contact
 * fields and the company id. It then takes the href target from DOP_LINK, puts the API host from
 * AuxManager in front of the image and logo paths, parses the start and end dates and finally
 * calls activate. Fields such as GUID, PUBLISHED, PRIVATE, ALIAS and RUBRICATORS stay on the
 * answer and are not passed on.
 */
package ru.quatero.leader.communicator;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.system.SystemUtils;
import ru.quatero.leader.utils.AuxManager;

public class RawGetExposition extends RawApiAnswer {
    public long ID;
    public String NAME_RU;
    public String NAME_EN;
    public String SHORTNAME_RU;
    public String SHORTNAME_EN;
    public String CITY;
    public String ADDRESS;
    public String CONTACTS_RU;
    public String CONTACTS_EN;
    public String WEBSITE;
    public long COMPANY_ID;
    public String DOP_LINK;
    public long SUBJECT_ID;
    public String CREATED;
    public long OWNER_ID;
    public long APPROVALS_ID;
    public String MODIFIED;
    public long MODIFIED_BY;
    public long PUBLISHED;
    public long PRIVATE;
    public String GUID;
    public String DATESTART;
    public String DATEEND;
    public String LOGO;
    public String IMAGE;
    public String DESCRIPTION_RU;
    public String DESCRIPTION_EN;
    public String ALIAS;
    public long GEOTYPE_ID;
    public long STATUS_ID;
    public long DURATION_ID;
    public String RUBRICATORS;
    public String STAND_COVER;
    public String STAND_COVER_EN;


    /**
     * Needs a Context only to reach the AuxManager instance that supplies the API host.
     */
    public Exposition toExposition(Context context) {
        Exposition exposition = new Exposition("RU", this.ID);
        exposition.setName(this.NAME_RU, "RU");
        exposition.setName(this.NAME_EN, "EN");
        exposition.setShortName(this.SHORTNAME_RU, "RU");
        exposition.setShortName(this.SHORTNAME_EN, "EN");
        exposition.setDescription(this.DESCRIPTION_RU, "RU");
        exposition.setDescription(this.DESCRIPTION_EN, "EN");
        exposition.setCity(this.CITY);
        exposition.setAddress(this.ADDRESS);
        exposition.setContacts(this.CONTACTS_RU);
        exposition.setContactsEn(this.CONTACTS_EN);
        exposition.setWebsite(this.WEBSITE);
        exposition.setCompanyId(this.COMPANY_ID);
        if (this.DOP_LINK != null) {
            // matches() must cover the whole string, and . does not cross line breaks, so a
            // DOP_LINK spread over several lines yields no link. The greedy leading .* picks the
            // last href on the line: for <a href="/a">x</a> <a href="/b">y</a> the result is /b.
            // When nothing matches, the dop link is not set.
            Pattern p = Pattern.compile(".*href=\"([^\"]*)\".*");
            Matcher m = p.matcher(this.DOP_LINK);
            if (m.matches()) {
                exposition.setDopLink(m.group(1));
            }
        }
        exposition.setDescription(this.DESCRIPTION_EN, "EN");
        // IMAGE and LOGO are treated as paths relative to the API host and are appended to it with
        // no separator added, so the slash between host and path has to come from one of them.
        exposition.setImageUrl(AuxManager.getInstance(context).getApiHost() + this.IMAGE);
        exposition.setLogoUrl(AuxManager.getInstance(context).getApiHost() + this.LOGO);
        // Dates use SystemUtils.StringToDateLong, not the Moscow variant used for programme items.
        exposition.setDateStart(SystemUtils.StringToDateLong(this.DATESTART));
        exposition.setDateFinish(SystemUtils.StringToDateLong(this.DATEEND));
        // activate runs after every setter, the dates included.
        exposition.activate();
        return exposition;
    }
}
