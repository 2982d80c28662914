/*
 * Declares the calls the app makes to its backend, and CommunicatorFactory supplies
 * BackendCommunicatorApi as the implementation. Results come back in three shapes: a boolean, a
 * plain id, or a Raw answer object that inherits the RES, MESSAGE, ERR_CODE and TIME fields from
 * RawApiAnswer. Some methods declare throws Exception and others declare nothing, so callers must
 * handle errors per method rather than uniformly. An Android Context is handed in through
 * initialize, and getContext reads one back.
 */
package ru.quatero.leader.communicator;

import android.content.Context;

import okhttp3.ResponseBody;

import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.providers.Profile;
import ru.quatero.leader.userProfile.UserProfile;

public interface BackendCommunicator {
    /**
     * Result strings that the RES text of a RawApiAnswer can be compared against.
     */
    String OK_RESULT = "OK";
    String ERROR_RESULT = "ERROR";

    /**
     * The interface does not make callers run initialize before the other methods, so any such
     * ordering is up to the caller.
     */
    void initialize(Context context);

    Context getContext();

    String getLastErrorMessage();

    /**
     * Methods declaring throws Exception can fail by exception as well as by the value they
     * return, so callers must handle both.
     */
    boolean resetPassword(String email) throws Exception;

    boolean addUser(String login, String password, String passwordConfirm, String name, String secondName) throws Exception;

    boolean signIn(String login, String encodedPassword) throws Exception;

    boolean logIn(String login, String encodedPassword) throws Exception;

    boolean setDeviceToken(long userId, String deviceToken) throws Exception;

    void setDeviceKey(String deviceKey);

    boolean addCart(Profile profile) throws Exception;

    /**
     * Unlike the surrounding account methods, this declares no checked exception.
     */
    UserProfile getUserProfile(String login);

    boolean updateUserProfile(UserProfile userProfile) throws Exception;

    RawApiAnswer addMessage(String message) throws Exception;

    boolean delMeetExt(ManagerMeetExt meet, long userId, long expoId) throws Exception;

    boolean addSurveyAnswer(long companyId, long expoId, long surveyId, String cartKey, long questionId, String values, String valueOther, String dateCheck, String lang) throws Exception;

    boolean setMeetStatus(long meetId, long userId, String status, String message) throws Exception;

    /**
     * Returns the result as a plain long instead of a Raw answer object.
     */
    long addMeet(String meetNumber, String cartKey, long expoId, long companyId) throws Exception;

    boolean apiAddVizit(String date, String time, long expoId, long stand_id, String items) throws Exception;

    /**
     * The date is passed as a long, while most other date arguments in this interface are strings.
     */
    RawAddMeetExt addMeetExt(long user_id, long meet_id, String filePath, String comment, long date);

    /**
     * Shares its answer type with addMeetExt, which is also the reply type ApiUpdUserAvatar
     * declares.
     */
    RawAddMeetExt updUserAvatar(String fileName, String filePath);

    RawApiAnswer setExpoProgramConfirm(long user_id, long id, long expo_id);

    RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long item_id, long expo_id);

    RawApiAnswer apiDelProgramQuestion(long id) throws Exception;

    RawAddProgramQuestion apiAddProgramQuestion(long programId, long speakerId, long pidQuestion, String questionText) throws Exception;

    /**
     * The program ids travel as one String and mode as an int, the same three values
     * ApiUpdFavProgram accepts as query parameters.
     */
    RawApiAnswer updFavProgram(long expo_id, String programs, int mode) throws Exception;

    RawGetExpoProgram getExpoProgram(long expo_id);

    RawActivatePromocode activatePromoCode(String promocode);

    RawIndex2GetUserProfile getCodeUserProfile(long expo_id, String accesscode);

    /**
     * Mirrors updFavProgram for companies: the ids are joined in one String and mode is an int.
     */
    RawApiAnswer updFavCompany(long expo_id, String companies, int mode) throws Exception;

    RawGetCompanyContacts getCompanyContacts(long id);

    RawGetCompany getCompany(long company_id);

    RawGetExhibitors getExhibitors(long expositionId);

    RawGetQuizResults getQuizResults(long expoId, long questionId);

    /**
     * expoId, companyId and surveyId are int here while most other ids are long, so values above
     * Integer.MAX_VALUE cannot be passed.
     */
    RawGetSurveyQuestions getSurveyQuestions(int expoId, int companyId, int surveyId);

    /**
     * Takes the same int ids as getSurveyQuestions, with the same range limit.
     */
    RawGetSurveys getSurveys(int expoId, int companyId);

    /**
     * Takes an int exposition id, whereas getExposition takes a long.
     */
    RawGetAnket getAnket(int expositionId);

    RawGetNextExpositions getNextExpositions();

    RawGetExposition getExposition(long expo_id);

    RawGetDirectory getDirectoryList();

    RawGetItem getItem(long id, long expo_id, String table) throws Exception;

    /**
     * Several expo ids and section names are each passed as one String rather than as lists.
     */
    RawGetExpositionsData getExpositionsData(String expoIds, String sectionNames, String dateStart);

    RawGetFaq getFaq() throws Exception;

    /**
     * Start and end are strings; targetId and placeId are int, while expoId and staffId are long.
     */
    RawAddAppointment addAppointmentUser(long expoId, long staffId, String dtStart, String dtEnd, int targetId, int placeId, String comments);

    RawAppointments getAppointmentsUser(long expositionId, long staffId);

    /**
     * The new status is an int code, passed together with the appointment and expo ids.
     */
    RawApiAnswer setAppointmentStatus(long appointmentId, long expoId, int status);

    /**
     * Returns the raw OkHttp ResponseBody, so the caller reads the stream and must close it.
     */
    ResponseBody downloadFile(String url);

    RawGetManagerMeetExt getManagerMeetExt(long meet_id);

    /**
     * Filters by an appointment date given as a String.
     */
    RawGetManagerMeets getManagerMeets(String appointment_date);
}
