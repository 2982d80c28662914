/*
 * Carries out sync commands for the signed-in user: it opens that user's database, uploads changes
 * made locally, then downloads the visitor's next expositions and each one's data sections and
 * writes them through the providers. processCommand picks the path from the command extra, and
 * every server answer passes through check, which either returns it or throws. Entries named
 * loaded_expo_<id> in ExpodatParams are state shared between download and upload: a full sync sets
 * one after storing an exposition, and uploadNewData sends favourites only for expositions that
 * have one. The date start kept by AuxManager decides whether a loaded exposition is fetched whole
 * or only as changes.
 */
package ru.quatero.leader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import ru.quatero.leader.MeetExtActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.communicator.BackendCommunicator;
import ru.quatero.leader.communicator.CommunicatorFactory;
import ru.quatero.leader.communicator.RawAddMeetExt;
import ru.quatero.leader.communicator.RawApiAnswer;
import ru.quatero.leader.communicator.RawCompGallery;
import ru.quatero.leader.communicator.RawExpoGallery;
import ru.quatero.leader.communicator.RawGetAttaches;
import ru.quatero.leader.communicator.RawGetChatMsg;
import ru.quatero.leader.communicator.RawGetCompanies;
import ru.quatero.leader.communicator.RawGetCompanyContacts;
import ru.quatero.leader.communicator.RawGetDirectory;
import ru.quatero.leader.communicator.RawGetExhibitors;
import ru.quatero.leader.communicator.RawGetExpoProgram;
import ru.quatero.leader.communicator.RawGetExpositionsData;
import ru.quatero.leader.communicator.RawGetFavComp;
import ru.quatero.leader.communicator.RawGetFavProgr;
import ru.quatero.leader.communicator.RawGetItems;
import ru.quatero.leader.communicator.RawGetNews;
import ru.quatero.leader.communicator.RawGetNextExpositions;
import ru.quatero.leader.communicator.RawGetRubricators;
import ru.quatero.leader.communicator.RawGetSpeakers;
import ru.quatero.leader.communicator.RawGetSurveyQuestions;
import ru.quatero.leader.communicator.RawGetSurveys;
import ru.quatero.leader.communicator.RawMobAppImages;
import ru.quatero.leader.communicator.RawVisitorAvals;
import ru.quatero.leader.communicator.RawVisitors;
import ru.quatero.leader.providers.AttachProvider;
import ru.quatero.leader.providers.ChatMsgProvider;
import ru.quatero.leader.providers.CompGalleryProvider;
import ru.quatero.leader.providers.Company;
import ru.quatero.leader.providers.CompanyProvider;
import ru.quatero.leader.providers.DirectoryProvider;
import ru.quatero.leader.providers.ExhibitorProvider;
import ru.quatero.leader.providers.ExpoGalleryProvider;
import ru.quatero.leader.providers.ExpoProgramItemProvider;
import ru.quatero.leader.providers.ExpodatParams;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.providers.FavCompProvider;
import ru.quatero.leader.providers.FavProgramProvider;
import ru.quatero.leader.providers.ItemProvider;
import ru.quatero.leader.providers.ManagerMeet;
import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.providers.ManagerMeetExtProvider;
import ru.quatero.leader.providers.ManagerMeetProvider;
import ru.quatero.leader.providers.MobAppImage;
import ru.quatero.leader.providers.MobAppImageProvider;
import ru.quatero.leader.providers.NewsProvider;
import ru.quatero.leader.providers.RubricatorProvider;
import ru.quatero.leader.providers.SpeakerProvider;
import ru.quatero.leader.providers.SurveyAnswer;
import ru.quatero.leader.providers.SurveyProvider;
import ru.quatero.leader.providers.VisitorProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.userProfile.UserProfileManager;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * Runs the commands of ServiceExpodatApi for the signed-in user's database: downloads the next
 * expositions and their data sections into the providers and uploads what the app changed
 * locally. A failure is thrown with the server's message, and the service broadcasts it.
 */
public class SyncDataProcessor implements CommandProcessor {
    private static final String LOG_TAG = "SyncDataProcessor";

    private static final String NOTIFICATION_CHANNEL_ID = "sync";
    /**
     * A fixed id, so showNotification replaces its own earlier notification and clearNotification
     * cancels exactly that one.
     */
    private static final int NOTIFICATION_ID = 3001;

    /**
     * updFavCompany / updFavProgram mode: the ids sent are the whole list.
     */
    private static final int FAV_MODE_WHOLE_LIST = 0;

    /**
     * Sections loaded with the next expositions (after a promo code), before a full sync.
     */
    private static final String NEXT_EXPOSITIONS_SECTIONS = "SURVEYS,PROGRAMS,EXHIBITORS,COMPANY,COMP_CONTACTS";

    /**
     * ExpodatParams name prefix: set once an exposition's data was loaded whole into this
     * database, so later syncs ask only for changes and may upload its favourites.
     */
    private static final String LOADED_PARAM_PREFIX = "loaded_expo_";

    @Override
    public void processCommand(Context context, Intent intent) throws Exception {
        String command = intent.getStringExtra(ServiceExpodatApi.COMMAND_NAME);
        UserProfile userProfile = UserProfile.getInstance();
        // An empty login makes it read the stored profile once; if the login is still null after
        // that, the command is skipped with only a log line and no exception.
        if (userProfile.getLogin() == null) {
            new UserProfileManager(context).load();
        }
        if (userProfile.getLogin() == null) {
            Log.d(LOG_TAG, "No signed-in user, " + command + " skipped");
            return;
        }
        AuxManager auxManager = AuxManager.getInstance(context);
        String lang = auxManager.getDesiredLanguage();
        // The database is chosen by the user's guid, so all reads and writes below go to that
        // user's data.
        SQLiteDatabase db = DatabaseManager.getInstance(context, userProfile.getUserGuid()).getDb();
        ExpodatParams params = new ExpodatParams(db);
        // The communicator is initialised before any call; check later asks this same instance for
        // its last error message.
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(context);

        // Upload-only returns before showNotification, so it runs without the progress
        // notification.
        if (ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA.equals(command)) {
            uploadNewData(context, lang, params, communicator, db);
            return;
        }
        showNotification(context);
        // Both next-exposition commands share one method: a refresh only stores the exposition
        // list, while GET_NEXT_EXPOSITIONS also loads the NEXT_EXPOSITIONS_SECTIONS of each
        // exposition.
        if (ServiceExpodatApi.REFRESH_NEXT_EXPOSITIONS_ONLY.equals(command)) {
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, context, lang, params, communicator, db);
        } else if (ServiceExpodatApi.GET_NEXT_EXPOSITIONS.equals(command)) {
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, context, lang, params, communicator, db);
        } else {
            // SYNC_DATA, SYNC_DATA_NO_TIMEOUT and RELOAD_DATA; a reload asks for everything again
            if (ServiceExpodatApi.RELOAD_DATA.equalsIgnoreCase(command)) {
                // Clearing the saved date makes dateStart null for every exposition below, so each
                // is fetched whole and saved with onlyChanges false, even ones already loaded.
                auxManager.saveDateStart(null);
            }
            // Uploading runs first; if any upload throws, nothing is downloaded in this run.
            uploadNewData(context, lang, params, communicator, db);
            ArrayList<Exposition> expositions = refreshNextExpositions(context, lang, communicator, db);
            String serverDate = null;
            for (Exposition exposition : expositions) {
                String loadedParam = LOADED_PARAM_PREFIX + exposition.getId();
                // An exposition without its marker is asked for whole (dateStart null), a loaded
                // one only for changes since the saved date. E.g. a newly listed exposition 7 has
                // no loaded_expo_7 and is fetched whole; on a later run the marker exists and the
                // saved date is sent.
                String dateStart = params.get(loadedParam, null) == null ? null : auxManager.getDateStart();
                // check throws on a failed answer, which ends the loop: expositions saved earlier
                // in it keep their data and markers, but the date start is not advanced.
                RawGetExpositionsData data = check(context, communicator,
                        communicator.getExpositionsData(String.valueOf(exposition.getId()), null, dateStart));
                // onlyChanges tells savePersons to fetch whole person lists, since a section of
                // changes holds only the changed persons.
                saveExpositionsData(context, exposition.getId(), data, dateStart != null, communicator, db, lang);
                // The marker stores the server time of that load; this class only tests whether it
                // is present.
                params.set(loadedParam, data.SERVER_DT);
                // Only the first exposition's server time is kept.
                if (serverDate == null) {
                    serverDate = data.SERVER_DT;
                }
            }
            // The earliest server time of this run, so the next run misses no change made during it
            if (serverDate != null) {
                // With no expositions returned, the previous date stays and the next run asks from
                // it again.
                auxManager.saveDateStart(serverDate);
            }
        }
        // Reached only if no step above threw.
        clearNotification(context);
    }

    /**
     * Loads the visitor's next expositions into the database and, unless refreshOnly, each one's
     * surveys, program, exhibitors and companies. Sends no broadcasts: the callers do.
     */
    public static void getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(
            boolean refreshOnly, Context context, String lang, ExpodatParams params,
            BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        // The exposition list is stored first in both modes, so even a refresh updates the stored
        // expositions.
        ArrayList<Exposition> expositions = refreshNextExpositions(context, lang, communicator, db);
        if (refreshOnly) {
            return;
        }
        for (Exposition exposition : expositions) {
            // Sections are limited to NEXT_EXPOSITIONS_SECTIONS and no date is sent, so they are
            // saved with onlyChanges false; this path neither reads nor sets the loaded markers,
            // so on its own it does not enable favourite uploads.
            RawGetExpositionsData data = check(context, communicator, communicator.getExpositionsData(
                    String.valueOf(exposition.getId()), NEXT_EXPOSITIONS_SECTIONS, null));
            saveExpositionsData(context, exposition.getId(), data, false, communicator, db, lang);
        }
    }

    /**
     * Removes the progress notification the sync shows.
     */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; then there is nothing to cancel.
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O on; creating a channel that already exists does not
        // make a second one, so this runs on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.sync_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setProgress(0, 0, true) shows an indeterminate bar, and setOngoing keeps the user from
        // swiping the notification away while the sync runs.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_logo_symbol)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.sync_notification_text))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build());
    }

    /**
     * The answer when it is OK; else throws the server's message (or the connection error).
     */
    private static <T extends RawApiAnswer> T check(Context context, BackendCommunicator communicator, T answer) throws Exception {
        // The message is picked before the OK test: a non-null answer supplies its own MESSAGE, a
        // null one the communicator's last error. A null answer therefore always throws, which
        // callers use after a call that returned false or -1.
        String message = answer != null ? answer.MESSAGE : communicator.getLastErrorMessage();
        if (answer != null && BackendCommunicator.OK_RESULT.equals(answer.RES)) {
            return answer;
        }
        // A null or empty message falls back to the connection error text, so the thrown exception
        // always carries some text.
        throw new Exception(TextUtils.isEmpty(message) ? context.getString(R.string.error_connection) : message);
    }

    private static ArrayList<Exposition> refreshNextExpositions(Context context, String lang,
                                                                BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        // A failed answer throws here before anything is saved; a null RECORDITEMS yields an empty
        // list, so callers loop over nothing.
        RawGetNextExpositions raw = check(context, communicator, communicator.getNextExpositions());
        ExpositionProvider provider = new ExpositionProvider(db, lang);
        ArrayList<Exposition> expositions = new ArrayList<>();
        if (raw.RECORDITEMS != null) {
            for (RawGetNextExpositions.ExpositionRecordItem item : raw.RECORDITEMS) {
                // Each item is saved and also returned in the server's order, so callers ask for
                // data of exactly the expositions just stored.
                Exposition exposition = item.toExposition(context);
                provider.save(exposition);
                expositions.add(exposition);
            }
        }
        return expositions;
    }

    /**
     * Stores every section of one exposition's data that a screen reads, in one transaction.
     * Broadcasts, appointments, FAQ and program questions are not stored: no screen reads them.
     */
    private static void saveExpositionsData(Context context, long expoId, RawGetExpositionsData data, boolean onlyChanges,
                                            BackendCommunicator communicator, SQLiteDatabase db, String lang) {
        // All sections go into one transaction: an exception in any save skips
        // setTransactionSuccessful, and endTransaction then rolls back every section of this
        // exposition.
        db.beginTransaction();
        try {
            // Every section is optional: a null section or a null list is skipped, as happens for
            // sections that were not requested.
            if (data.PROGRAMS != null && data.PROGRAMS.RECORDITEMS != null) {
                ExpoProgramItemProvider provider = new ExpoProgramItemProvider(db, lang);
                for (RawGetExpoProgram.ExpoProgramItemRecordItem item : data.PROGRAMS.RECORDITEMS) {
                    provider.save(item.toExpoProgramItem());
                }
            }
            // Created outside the COMPANY branch because savePersons uses it too, even when no
            // COMPANY section came.
            CompanyProvider companyProvider = new CompanyProvider(db, lang);
            if (data.COMPANY != null && data.COMPANY.RECORDITEMS != null) {
                for (RawGetCompanies.GetCompaniesRecordItem item : data.COMPANY.RECORDITEMS) {
                    // A stored company is refilled, so its persons stay
                    Company company = companyProvider.select(item.id);
                    // New companies are built from the item; for stored ones updateCompany writes
                    // into the loaded object, so fields it does not set survive the save.
                    if (company == null) {
                        company = item.toCompany();
                    } else {
                        item.updateCompany(company);
                    }
                    companyProvider.save(company);
                }
            }
            // Persons are stored after companies, so a company new in this answer is already in
            // the table when savePersons selects it.
            if (data.COMP_CONTACTS != null && data.COMP_CONTACTS.RECORDITEMS != null) {
                savePersons(data.COMP_CONTACTS, onlyChanges, companyProvider, communicator);
            }
            if (data.EXHIBITORS != null && data.EXHIBITORS.RECORDITEMS != null) {
                ExhibitorProvider provider = new ExhibitorProvider(db, lang);
                for (RawGetExhibitors.GetExhibitorsRecordItem item : data.EXHIBITORS.RECORDITEMS) {
                    provider.save(item.toExhibitor());
                }
            }
            if (data.DIRECTORY != null && data.DIRECTORY.RECORDITEMS != null) {
                DirectoryProvider provider = new DirectoryProvider(db, lang);
                for (RawGetDirectory.DirectoryItem item : data.DIRECTORY.RECORDITEMS) {
                    provider.save(item.toDirectory());
                }
            }
            if (data.RUBRICATORS != null && data.RUBRICATORS.RECORDITEMS != null) {
                RubricatorProvider provider = new RubricatorProvider(db, lang);
                for (RawGetRubricators.RubricatorRecordItem item : data.RUBRICATORS.RECORDITEMS) {
                    provider.save(item.toRubricator());
                }
            }
            if (data.SPEAKERS != null && data.SPEAKERS.RECORDITEMS != null) {
                SpeakerProvider provider = new SpeakerProvider(db, lang);
                for (RawGetSpeakers.SpeakersRecordItem item : data.SPEAKERS.RECORDITEMS) {
                    provider.save(item.toSpeaker());
                }
            }
            if (data.CHATMSG != null && data.CHATMSG.RECORDITEMS != null) {
                ChatMsgProvider provider = new ChatMsgProvider(db, lang);
                for (RawGetChatMsg.ChatMsgRecordItem item : data.CHATMSG.RECORDITEMS) {
                    provider.save(item.toChatMsg());
                }
            }
            if (data.NEWS != null && data.NEWS.RECORDITEMS != null) {
                NewsProvider provider = new NewsProvider(db, lang);
                for (RawGetNews.NewsItem item : data.NEWS.RECORDITEMS) {
                    provider.save(item.toNews());
                }
            }
            if (data.ITEMS != null && data.ITEMS.RECORDITEMS != null) {
                ItemProvider provider = new ItemProvider(db, lang);
                for (RawGetItems.ItemRecordItem item : data.ITEMS.RECORDITEMS) {
                    provider.save(item.toItem());
                }
            }
            if (data.ATTACHES != null && data.ATTACHES.RECORDITEMS != null) {
                AttachProvider provider = new AttachProvider(db, lang);
                for (RawGetAttaches.AttachRecordItem item : data.ATTACHES.RECORDITEMS) {
                    provider.save(item.toAttach());
                }
            }
            if (data.COMP_GALLERY != null && data.COMP_GALLERY.RECORDITEMS != null) {
                CompGalleryProvider provider = new CompGalleryProvider(db, lang);
                for (RawCompGallery.CompGalleryRecordItem item : data.COMP_GALLERY.RECORDITEMS) {
                    provider.save(item.toCompGallery());
                }
            }
            if (data.EXPO_GALLERY != null && data.EXPO_GALLERY.RECORDITEMS != null) {
                ExpoGalleryProvider provider = new ExpoGalleryProvider(db, lang);
                for (RawExpoGallery.ExpoGalleryRecordItem item : data.EXPO_GALLERY.RECORDITEMS) {
                    provider.save(item.toExpoGallery());
                }
            }
            // One provider serves both the visitors and their answers.
            VisitorProvider visitorProvider = new VisitorProvider(db, lang);
            if (data.VISITORS != null && data.VISITORS.RECORDITEMS != null) {
                // The order is the server's
                List<RawVisitors.VisitorRecordItem> visitors = data.VISITORS.RECORDITEMS;
                // An index loop instead of for-each, so each visitor's position in the server list
                // is passed to toVisitor.
                for (int i = 0; i < visitors.size(); i++) {
                    visitorProvider.save(visitors.get(i).toVisitor(i));
                }
            }
            if (data.VISITOR_AVALS != null && data.VISITOR_AVALS.RECORDITEMS != null) {
                for (RawVisitorAvals.VisitorAvalRecordItem item : data.VISITOR_AVALS.RECORDITEMS) {
                    visitorProvider.save(item.toVisitorAval());
                }
            }
            if (data.FAV_COMP != null && data.FAV_COMP.RECORDITEMS != null) {
                FavCompProvider provider = new FavCompProvider(db, lang);
                for (RawGetFavComp.FavCompRecordItem item : data.FAV_COMP.RECORDITEMS) {
                    provider.save(item.toFavComp());
                }
            }
            if (data.FAV_PROGR != null && data.FAV_PROGR.RECORDITEMS != null) {
                FavProgramProvider provider = new FavProgramProvider(db, lang);
                for (RawGetFavProgr.FavProgrRecordItem item : data.FAV_PROGR.RECORDITEMS) {
                    // toFavProgr receives the exposition id from the caller, while toFavComp takes
                    // none.
                    provider.save(item.toFavProgr(expoId));
                }
            }
            SurveyProvider surveyProvider = new SurveyProvider(db, lang);
            if (data.SURVEYS != null && data.SURVEYS.RECORDITEMS != null) {
                for (RawGetSurveys.SurveyRecordItem item : data.SURVEYS.RECORDITEMS) {
                    surveyProvider.save(item.toSurvey(true));
                }
            }
            if (data.SURVEY_QUESTIONS != null && data.SURVEY_QUESTIONS.RECORDITEMS != null) {
                for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : data.SURVEY_QUESTIONS.RECORDITEMS) {
                    // Each question is tied to the survey id the item itself carries.
                    surveyProvider.saveQuestion(item.toSurveyQuestion(item.survey_id));
                }
            }
            if (data.MOBAPPIMAGES != null && data.MOBAPPIMAGES.RECORDITEMS != null) {
                MobAppImageProvider provider = new MobAppImageProvider(db, lang);
                for (RawMobAppImages.MobAppImagesItem item : data.MOBAPPIMAGES.RECORDITEMS) {
                    MobAppImage image = item.toMobAppImage(context);
                    provider.save(image);
                    // Trashed slides are still saved, with their flag, but images are fetched only
                    // for slides not trashed, in both ru and en.
                    if (item.trash == 0) {
                        // Downloads run while the transaction is open, so the network time keeps
                        // it open; a failed download only logs and rolls nothing back.
                        downloadImage(context, communicator, image, "ru");
                        downloadImage(context, communicator, image, "en");
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the persons of each company in the section. A section of changes holds only the
     * changed persons, so then the company's whole list is asked for.
     */
    private static void savePersons(RawGetCompanyContacts contacts, boolean onlyChanges,
                                    CompanyProvider companyProvider, BackendCommunicator communicator) {
        // LinkedHashMap groups persons by company_id, keeping the order companies first appear in.
        // E.g. persons of companies 5, 9, 5 give two groups: 5 with two persons, then 9 with one.
        Map<Long, RawGetCompanyContacts> byCompany = new LinkedHashMap<>();
        for (RawGetCompanyContacts.CompanyPersonRecordItem person : contacts.RECORDITEMS) {
            RawGetCompanyContacts persons = byCompany.get(person.company_id);
            if (persons == null) {
                persons = new RawGetCompanyContacts();
                persons.RECORDITEMS = new ArrayList<>();
                byCompany.put(person.company_id, persons);
            }
            persons.RECORDITEMS.add(person);
        }
        for (Map.Entry<Long, RawGetCompanyContacts> entry : byCompany.entrySet()) {
            // Persons with a null company_id find no company and are never stored.
            Company company = entry.getKey() == null ? null : companyProvider.select(entry.getKey());
            // For a section of changes the server is asked for the company's whole list, as the
            // grouped entries hold only changed persons; for a whole load the grouped entries
            // already are the full list.
            RawGetCompanyContacts persons = onlyChanges ? communicator.getCompanyContacts(entry.getKey()) : entry.getValue();
            // A company not stored here, a null reply, or a reply without a list leaves the stored
            // persons untouched.
            if (company != null && persons != null && persons.RECORDITEMS != null) {
                // The list replaces the company's persons JSON as a whole.
                company.setPersonsJson(persons.getPersonsJSONString());
                companyProvider.save(company);
            }
        }
    }

    /**
     * Keeps a local copy of a slide's image for the language, where the slide shows read it.
     */
    private static void downloadImage(Context context, BackendCommunicator communicator, MobAppImage image, String lang) {
        String url = image.getImageUrl(lang);
        // A slide without a URL for this language is skipped, and any local file for it is kept.
        if (url == null || url.isEmpty()) {
            return;
        }
        File file = image.getImageLocalFile(context, lang);
        ResponseBody body = communicator.downloadFile(url);
        // A null body is logged and skipped, leaving any earlier file in place.
        if (body == null) {
            Log.e(LOG_TAG, "Slide image not downloaded: " + url);
            return;
        }
        // Parent directories are created before FileOutputStream opens the file.
        file.getParentFile().mkdirs();
        // Naming the body among the try resources closes the response together with both streams.
        try (ResponseBody b = body; InputStream in = b.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Slide image not saved: " + url, e);
            // The partial file is deleted so a half-written image is not left behind.
            file.delete();
        }
    }

    /**
     * Sends what the app changed locally: the favourite companies and program items of each
     * exposition already loaded here (the whole list, so removals reach the server too), the push
     * token when the server does not have this one yet, the new meetings and the survey answers.
     */
    private static void uploadNewData(Context context, String lang, ExpodatParams params,
                                      BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        FavCompProvider favCompProvider = new FavCompProvider(db, lang);
        FavProgramProvider favProgramProvider = new FavProgramProvider(db, lang);
        // Only expositions from selectAvailableExpositions are looked at, and of those only ones
        // with a loaded marker are sent.
        for (Exposition exposition : new ExpositionProvider(db, lang).selectAvailableExpositions()) {
            long expoId = exposition.getId();
            // Before its first load the local lists are empty and would clear the server's
            if (params.get(LOADED_PARAM_PREFIX + expoId, null) == null) {
                continue;
            }
            // Ids are sent comma-joined, e.g. companies 3, 8 and 12 become "3,8,12"; each update
            // passes through check, so a rejected list stops the upload before the token, meetings
            // and answers.
            check(context, communicator, communicator.updFavCompany(expoId,
                    TextUtils.join(",", favCompProvider.selectCompanyIds(expoId)), FAV_MODE_WHOLE_LIST));
            check(context, communicator, communicator.updFavProgram(expoId,
                    TextUtils.join(",", favProgramProvider.selectProgramIdsByExpoId(expoId)), FAV_MODE_WHOLE_LIST));
        }

        AuxManager auxManager = AuxManager.getInstance(context);
        String localToken = auxManager.getLocalPushToken();
        // Sent only when a local token exists and differs from the one last recorded as sent; e.g.
        // after the token changes, the new one is uploaded once and then recorded.
        if (localToken != null && !localToken.equals(auxManager.getServerToken())) {
            if (!communicator.setDeviceToken(UserProfile.getInstance().getId(), localToken)) {
                // A false result throws through check, so the server token is recorded only after
                // a successful send.
                check(context, communicator, null);
            }
            auxManager.saveServerToken(localToken);
        }

        // Meetings go before survey answers; a failure in either throws and stops the rest of the
        // upload.
        uploadMeetings(context, lang, communicator, db);
        SurveyProvider surveyProvider = new SurveyProvider(db, lang);
        for (SurveyAnswer answer : surveyProvider.selectNotSentAnswers()) {
            if (!communicator.addSurveyAnswer(answer.getCompanyId(), answer.getExpoId(), answer.getSurveyId(), answer.getCardKey(),
                    answer.getQuestionId(), answer.getValues(), answer.getValueOther(), String.valueOf(answer.getTimestamp()), answer.getLang())) {
                // Throws at the first answer that fails; answers sent before it were already
                // marked.
                check(context, communicator, null);
            }
            // Marked right after its own send succeeded, so a later failure in this loop does not
            // undo it.
            surveyProvider.setAnswerTransferred(answer.getId());
        }
    }

    /**
     * Sends the meetings made here, then their notes and photos, keeping the ids the server gives.
     */
    private static void uploadMeetings(Context context, String lang, BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        ManagerMeetProvider meetProvider = new ManagerMeetProvider(db, lang);
        for (ManagerMeet meet : meetProvider.selectNotSent()) {
            long meetId = communicator.addMeet(meet.getMeetNum(), meet.getCartGuid(), meet.getExpositionId(), meet.getCompanyId());
            // An id of -1 throws through check before the meeting is saved, so it gets no server
            // id.
            if (meetId == -1) {
                check(context, communicator, null);
            }
            meet.setMeetId(meetId);
            meetProvider.save(meet);
        }
        ManagerMeetExtProvider extProvider = new ManagerMeetExtProvider(db, lang);
        long userId = UserProfile.getInstance().getId();
        for (ManagerMeetExt ext : extProvider.selectNotSent()) {
            // Notes and photos whose meeting has no server id (-1) are skipped and left unsent for
            // a later run.
            if (ext.getApiMeetId() == -1) {
                continue;
            }
            // Only photo entries send a file path; other types send null for the file and just
            // their message.
            boolean photo = ext.getType() == MeetExtActivity.TYPE_PHOTO;
            RawAddMeetExt raw = communicator.addMeetExt(userId, ext.getApiMeetId(), photo ? ext.getFilePath() : null,
                    ext.getMsg(), ext.getDateCreated());
            // A null reply throws in check, and so does a reply with id -1 whose RES is not OK.
            if (raw == null || raw.meet_ext_id == -1) {
                check(context, communicator, raw);
            }
            // Stores the server's id on the entry and saves it.
            ext.setApiMeetExtId(raw.meet_ext_id);
            extProvider.save(ext);
        }
    }
}
