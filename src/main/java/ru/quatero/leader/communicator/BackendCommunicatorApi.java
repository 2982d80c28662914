/*
 * Implements the app's backend calls with Retrofit over an OkHttp client whose interceptor adds
 * the common parameters to each non-multipart request. initialize must run first: it reads
 * language, device key and credentials and builds the Retrofit instance that api() uses. Each
 * public method builds a call from an Api* interface and hands it to execute, executeOrNull or
 * isOk, which turn the reply into a RawApiAnswer subtype, a boolean or null and record the last
 * error text. logIn and setDeviceKey change the stored values, and the interceptor picks them up
 * on later requests.
 */
package ru.quatero.leader.communicator;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.quatero.leader.contracts.AppContract;
import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.providers.Profile;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;

/**
 * BackendCommunicator over the Api* Retrofit interfaces. Every call but the multipart ones gets
 * the common parameters (api, app, devicekey, lang) that the interfaces leave out, unless the URL
 * already has them; a GET of the API sends the login and password (lgn, pswd) as a POST form
 * body, where server and proxy logs don't record them, and other URLs don't get them. The
 * multipart calls send them all as parts. A reply whose ERR_CODE is
 * AppContract.LOGOUT_CODE sends the service's STATUS -77 broadcast, which logs the app out.
 */
public class BackendCommunicatorApi implements BackendCommunicator {
    private static final String LOG_TAG = "BackendCommunicatorApi";
    /**
     * Content type of every text part built by part().
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    /**
     * Keys of commonParams that never go into the query string; the interceptor adds them to a
     * form body only for API GETs.
     */
    private static final List<String> CREDENTIALS = Arrays.asList("lgn", "pswd");

    /**
     * The application context when there is one, so the instance does not hold on to an activity;
     * it is used for the logout broadcast.
     */
    private Context mContext;
    /**
     * Built once in initialize; api() needs it, so initialize must run before any backend call.
     */
    private Retrofit mRetrofit;
    /**
     * Read in initialize; logIn and setDeviceKey replace them later. The interceptor sees the
     * current values because commonParams is rebuilt for each request.
     */
    private String mLogin, mPassword, mDeviceKey, mLanguage;
    /**
     * Set by execute, executeOrNull and downloadFile to the reply's MESSAGE, to "HTTP <code>" or
     * to an exception message.
     */
    private String mLastErrorMessage;

    @Override
    public void initialize(Context context) {
        // The given context is kept when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AuxManager auxManager = AuxManager.getInstance(mContext);
        mLanguage = auxManager.getDesiredLanguage();
        mDeviceKey = auxManager.getDeviceKey();
        UserProfile userProfile = UserProfile.getInstance();
        mLogin = userProfile.getLogin();
        mPassword = userProfile.getPassword();
        // Multipart bodies pass through untouched because addMeetExt and updUserAvatar already put
        // the common values in parts.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (request.body() instanceof MultipartBody) {
                return chain.proceed(request);
            }
            HttpUrl.Builder url = request.url().newBuilder();
            FormBody.Builder credentials = new FormBody.Builder();
            // api is true only for a request without a body whose whole path is /index.php or
            // /index2.php, since the ? makes the 2 optional. GET /index2.php matches;
            // /api/index.php, /index3.php or any request with a body does not, so those never get
            // lgn or pswd.
            boolean api = request.body() == null && request.url().encodedPath().matches("/index2?\\.php");
            for (Map.Entry<String, String> param : commonParams().entrySet()) {
                // A key already present in the query string is not added again, and a null value,
                // such as the login before signing in, is skipped entirely.
                if (param.getValue() != null && request.url().queryParameter(param.getKey()) == null) {
                    if (!CREDENTIALS.contains(param.getKey())) {
                        url.addQueryParameter(param.getKey(), param.getValue());
                    } else if (api) {
                        credentials.add(param.getKey(), param.getValue());
                    }
                }
            }
            // With no credentials collected the request keeps its method. Otherwise it becomes a
            // POST with lgn and pswd as the form body, while api, app, devicekey and lang stay in
            // the rebuilt URL. For example, GET /index.php?x=1 becomes POST
            // /index.php?x=1&api=…&app=…&devicekey=…&lang=… with body lgn=…&pswd=….
            FormBody body = credentials.build();
            Request.Builder next = request.newBuilder().url(url.build());
            return chain.proceed((body.size() == 0 ? next : next.post(body)).build());
        }).build();
        // Retrofit requires the base URL to end in a slash, so one is appended to the API host.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(auxManager.getApiHost() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Built anew on each call from the current fields, in insertion order, so the added query
     * parameters appear as api, app, devicekey, lang. The multipart methods read each value by
     * key.
     */
    private Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("api", AppContract.API_VALUE);
        params.put("app", AppContract.APP_NAME);
        params.put("lgn", mLogin);
        params.put("pswd", mPassword);
        params.put("devicekey", mDeviceKey);
        params.put("lang", mLanguage);
        return params;
    }

    /**
     * A null value becomes an empty part, and numbers are sent as decimal text; for example, meet
     * id 42 is sent as "42".
     */
    private static RequestBody part(Object value) {
        return RequestBody.create(value == null ? "" : String.valueOf(value), TEXT);
    }

    /**
     * Creates a new proxy for the interface from the shared Retrofit instance on every call.
     */
    private <T> T api(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Runs the call; keeps the reply's MESSAGE and sends the logout broadcast on LOGOUT_CODE.
     * Throws when the server cannot be reached or gives no reply.
     */
    private <T extends RawApiAnswer> T execute(Call<T> call) throws IOException {
        // The call runs synchronously, so these methods must not run on the main thread; network
        // failures surface as IOException.
        Response<T> response = call.execute();
        T body = response.body();
        // A non-2xx status or a missing body becomes an IOException with text such as "HTTP 500",
        // which is also kept as the last error.
        if (!response.isSuccessful() || body == null) {
            mLastErrorMessage = "HTTP " + response.code();
            throw new IOException(mLastErrorMessage);
        }
        // Every parsed reply, successful or not, replaces the last error with its MESSAGE.
        mLastErrorMessage = body.MESSAGE;
        if (AppContract.LOGOUT_CODE.equals(body.ERR_CODE)) {
            // ServiceExpodatApi.sendStartBroadcast(mContext, LOGOUT, -77, MESSAGE), spelt out as
            // LocalizedActivity spells its receiver's filter.
            Intent logout = new Intent("ru.quatero.leader.service.service-expodatapi-backbroadcast");
            logout.putExtra("COMMAND_NAME", "LOGOUT");
            logout.putExtra("STATUS", -77);
            logout.putExtra("ERROR_TEXT", body.MESSAGE);
            mContext.sendBroadcast(logout);
        }
        return body;
    }

    /**
     * execute() for the methods that do not throw: any failure gives null.
     */
    private <T extends RawApiAnswer> T executeOrNull(Call<T> call) {
        // Exception is caught, not only IOException, so runtime failures inside the call also give
        // null instead of reaching the caller.
        try {
            return execute(call);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Backend call failed", e);
            mLastErrorMessage = e.getMessage();
            return null;
        }
    }

    /**
     * Gives false for a parsed reply whose RES is not OK_RESULT, while transport or HTTP failures
     * still throw from execute.
     */
    private boolean isOk(Call<? extends RawApiAnswer> call) throws IOException {
        return OK_RESULT.equals(execute(call).RES);
    }

    /**
     * Device local time in yyyy-MM-dd HH:mm:ss. Locale.US keeps the digits ASCII whatever the
     * user's locale.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    @Override
    public boolean resetPassword(String email) throws Exception {
        return isOk(api(ApiResetPass.class).resetPass(email));
    }

    /**
     * The server takes no password here: login goes to email, name to firstname and secondName (the
     * form's last name) to lastname.
     */
    @Override
    public boolean addUser(String login, String password, String passwordConfirm, String name, String secondName) throws Exception {
        return isOk(api(ApiAddUser.class).addUser(login, secondName, name, null, null));
    }

    @Override
    public boolean signIn(String login, String encodedPassword) throws Exception {
        // signIn sends no request of its own; it behaves exactly like logIn, including updating
        // the stored credentials.
        return logIn(login, encodedPassword);
    }

    /**
     * On success the later calls of this communicator carry these credentials.
     */
    @Override
    public boolean logIn(String login, String encodedPassword) throws Exception {
        // The credentials are stored only after an OK reply, so a failed login leaves the previous
        // ones in use.
        boolean ok = isOk(api(ApiAuth.class).auth(login, encodedPassword));
        if (ok) {
            mLogin = login;
            mPassword = encodedPassword;
        }
        return ok;
    }

    @Override
    public boolean setDeviceToken(long userId, String deviceToken) throws Exception {
        return isOk(api(ApiSetDeviceToken.class).apiSetDeviceToken(userId, deviceToken));
    }

    @Override
    public void setDeviceKey(String deviceKey) {
        // Affects only later requests, which read it through commonParams.
        mDeviceKey = deviceKey;
    }

    @Override
    public boolean addCart(Profile profile) throws Exception {
        // The exposition id is cast from long to int here, so it must fit in an int.
        return isOk(api(ApiAddCart.class).apiAddCart(profile.getEmail(), profile.getLastName(), profile.getFirstName(),
                profile.getSecondName(), profile.getCardKey(), profile.getDateCheck(), profile.getMobilePhone(),
                (int) profile.getExpositionId(), profile.getCity(), profile.getCompany(), profile.getPost(),
                profile.getEmailBiz(), profile.getWebsite(), null, null, profile.getPhone()));
    }

    @Override
    public UserProfile getUserProfile(String login) {
        // A failure and a reply with a RES other than OK_RESULT both give null; only
        // getLastErrorMessage tells them apart.
        RawGetUserProfile raw = executeOrNull(api(ApiGetUserProfile.class).getUserProfile(login));
        return raw != null && OK_RESULT.equals(raw.RES) ? raw.toUserProfile() : null;
    }

    @Override
    public boolean updateUserProfile(UserProfile p) throws Exception {
        return isOk(api(ApiGetUserProfile.class).setUserProfile(p.getLastName(), p.getFirstName(), p.getSecondName(),
                p.getMobilePhone(), p.getCity(), p.getCompany(), p.getPost(), p.getPhone(), p.getWhatsapp(),
                p.getTelegram(), p.getViewContacts(), p.getWebsite(), p.getAboutCompany(), p.getAboutMyself(),
                p.getGenderId(), p.getCountryId(), p.getRegionId(), p.getStaffCountId(), p.getInfluenceId()));
    }

    @Override
    public RawApiAnswer addMessage(String message) throws Exception {
        return execute(api(ApiAddMessage.class).addMessage(message));
    }

    /**
     * The meet's id is its server ext id; the server finds the parent meeting from it.
     */
    @Override
    public boolean delMeetExt(ManagerMeetExt meet, long userId, long expoId) throws Exception {
        // userId is not sent.
        return isOk(api(ApiDelMeetExt.class).apiDelMeetExt(expoId, meet.getId(), 0));
    }

    /**
     * The arguments go in the server's order: company, exposition, survey, card key, question,
     * values, other value, date, language.
     */
    @Override
    public boolean addSurveyAnswer(long companyId, long expoId, long surveyId, String cartKey, long questionId, String values, String valueOther, String dateCheck, String lang) throws Exception {
        return isOk(api(ApiAddSurveyAnswer.class).apiAddSurveyAnswer(companyId, expoId, surveyId, cartKey, questionId, values, valueOther, dateCheck, lang));
    }

    @Override
    public boolean setMeetStatus(long meetId, long userId, String status, String message) throws Exception {
        // status must be a decimal number string, such as "2", which becomes 2L; a non-numeric
        // status throws NumberFormatException before any request is made. userId is not sent, and
        // the time stamp is the device's current local time from now().
        return isOk(api(ApiSetMeetStatus.class).apiSetMeetStatus(meetId, Long.parseLong(status), message, now()));
    }

    /**
     * The arguments go in the server's order: meet number, card key, exposition, company.
     */
    @Override
    public long addMeet(String meetNumber, String cartKey, long expoId, long companyId) throws Exception {
        RawAddMeet raw = execute(api(ApiAddMeet.class).apiAddMeet(meetNumber, cartKey, expoId, companyId));
        // A reply whose RES is not OK gives -1, while a transport or HTTP failure throws instead.
        return OK_RESULT.equals(raw.RES) ? raw.MEET_ID : -1;
    }

    /**
     * The visit is dated date + " " + time and sent for exposition expoId.
     */
    @Override
    public boolean apiAddVizit(String date, String time, long expoId, long stand_id, String items) throws Exception {
        // The two strings are joined with one space, so date must hold only the date part and time
        // only the time part, both in the server's format. The interface's first and fourth
        // arguments are fixed at null and 0.
        return isOk(api(ApiAddVizit.class).apiAddVizit(null, date + " " + time, expoId, 0, stand_id, items));
    }

    /**
     * filePath is the path of a file to attach (type 2) or null for a text note (type 1).
     */
    @Override
    public RawAddMeetExt addMeetExt(long user_id, long meet_id, String filePath, String comment, long date) {
        // A file part is built only when a path is given. It is sent as application/octet-stream
        // under the file's own name.
        MultipartBody.Part file = filePath == null ? null : MultipartBody.Part.createFormData("file",
                new File(filePath).getName(), RequestBody.create(new File(filePath), MediaType.parse("application/octet-stream")));
        Map<String, String> c = commonParams();
        // The interceptor skips multipart requests, so the command and every common value,
        // credentials included, are sent as text parts here. A null login or password becomes an
        // empty part.
        return executeOrNull(api(ApiAddMeetExt.class).apiAddMeetExt(part("add_meet_ext"), part(c.get("api")), part(c.get("app")),
                part(c.get("lgn")), part(c.get("pswd")), part(c.get("devicekey")), part(c.get("lang")), part(meet_id),
                part(filePath == null ? 1 : 2), part(comment), file, part(date)));
    }

    @Override
    public RawAddMeetExt updUserAvatar(String fileName, String filePath) {
        MultipartBody.Part file = MultipartBody.Part.createFormData("avatar", fileName,
                RequestBody.create(new File(filePath), MediaType.parse("image/*")));
        Map<String, String> c = commonParams();
        // An empty text part fills the slot before the file; the command and common values are
        // sent as parts, as in addMeetExt.
        return executeOrNull(api(ApiUpdUserAvatar.class).apiUpdUserAvatar(part("upd_user_avatar"), part(c.get("api")),
                part(c.get("app")), part(c.get("lgn")), part(c.get("pswd")), part(c.get("devicekey")), part(c.get("lang")),
                part(""), file));
    }

    /**
     * Confirms (status 1) the user's place at program item id of exposition expo_id.
     */
    @Override
    public RawApiAnswer setExpoProgramConfirm(long user_id, long id, long expo_id) {
        // user_id is not sent.
        return executeOrNull(api(ApiSetExpoProgramConfirm.class).setExpoProgramConfirm(expo_id, id, 1));
    }

    @Override
    public RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long item_id, long expo_id) {
        // The order flips here: the interface takes the exposition first, then the item.
        return executeOrNull(api(ApiGetExpoProgramPlaceCount.class).getExpoProgramPlaceCount(expo_id, item_id));
    }

    @Override
    public RawApiAnswer apiDelProgramQuestion(long id) throws Exception {
        // The execute-based methods here throw on failure, unlike the executeOrNull getters, which
        // return null.
        return execute(api(ApiDelProgramQuestion.class).delProgramQuestion(id));
    }

    /**
     * The arguments go in the server's order: program, speaker, parent question, text.
     */
    @Override
    public RawAddProgramQuestion apiAddProgramQuestion(long programId, long speakerId, long pidQuestion, String questionText) throws Exception {
        return execute(api(ApiAddProgramQuestion.class).addProgramQuestion(programId, speakerId, pidQuestion, questionText));
    }

    @Override
    public RawApiAnswer updFavProgram(long expo_id, String programs, int mode) throws Exception {
        return execute(api(ApiUpdFavProgram.class).apiUpdFavProgram(expo_id, programs, mode));
    }

    @Override
    public RawGetExpoProgram getExpoProgram(long expo_id) {
        return executeOrNull(api(ApiGetExpoProgram.class).getExpoProgram(expo_id));
    }

    @Override
    public RawActivatePromocode activatePromoCode(String promocode) {
        return executeOrNull(api(ApiActivatePromocode.class).apiActivatePromocode(promocode));
    }

    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long expo_id, String accesscode) {
        return executeOrNull(api(ApiIndex2GetUserProfile.class).getUserProfile(expo_id, accesscode));
    }

    @Override
    public RawApiAnswer updFavCompany(long expo_id, String companies, int mode) throws Exception {
        return execute(api(ApiUpdFavCompany.class).apiUpdFavCompany(expo_id, companies, mode));
    }

    @Override
    public RawGetCompanyContacts getCompanyContacts(long id) {
        return executeOrNull(api(ApiGetCompanyContacts.class).getCompanyContacts(id));
    }

    @Override
    public RawGetCompany getCompany(long company_id) {
        return executeOrNull(api(ApiGetCompany.class).getCompany(company_id));
    }

    @Override
    public RawGetExhibitors getExhibitors(long expositionId) {
        return executeOrNull(api(ApiGetExhibitors.class).getExhibitors(expositionId));
    }

    /**
     * The arguments go in the server's order: exposition, question.
     */
    @Override
    public RawGetQuizResults getQuizResults(long expoId, long questionId) {
        return executeOrNull(api(ApiGetQuizResults.class).apiGetQuizResults(expoId, questionId));
    }

    /**
     * The arguments go in the server's order: exposition, company, survey.
     */
    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int expoId, int companyId, int surveyId) {
        return executeOrNull(api(ApiGetSurveyQuestions.class).getSurveyQuestions(expoId, companyId, surveyId));
    }

    @Override
    public RawGetSurveys getSurveys(int expoId, int companyId) {
        return executeOrNull(api(ApiGetSurveys.class).getSurveys(expoId, companyId));
    }

    @Override
    public RawGetAnket getAnket(int expositionId) {
        return executeOrNull(api(ApiGetAnket.class).getAnket(expositionId));
    }

    @Override
    public RawGetNextExpositions getNextExpositions() {
        return executeOrNull(api(ApiGetNextExpositions.class).getNextExpositions());
    }

    @Override
    public RawGetExposition getExposition(long expo_id) {
        return executeOrNull(api(ApiGetExposition.class).getExposition(expo_id));
    }

    @Override
    public RawGetDirectory getDirectoryList() {
        return executeOrNull(api(ApiGetDirectory.class).getDirectory(null));
    }

    @Override
    public RawGetItem getItem(long id, long expo_id, String table) throws Exception {
        // The interface takes the exposition before the id, the reverse of this method's parameter
        // order.
        return execute(api(ApiGetItem.class).apiGetItem(expo_id, id, table));
    }

    /**
     * The arguments go in the server's order: exposition ids (comma-separated), section names
     * (comma-separated, null for all) and the date of the last sync (null for everything).
     */
    @Override
    public RawGetExpositionsData getExpositionsData(String expoIds, String sectionNames, String dateStart) {
        return executeOrNull(api(ApiGetExpositionsData.class).GetExpositionsData(expoIds, sectionNames, dateStart));
    }

    @Override
    public RawGetFaq getFaq() throws Exception {
        return execute(api(ApiGetFaq.class).getFaq());
    }

    /**
     * The arguments go in the server's order: exposition, staff, start, end, target, place,
     * comments.
     */
    @Override
    public RawAddAppointment addAppointmentUser(long expoId, long staffId, String dtStart, String dtEnd, int targetId, int placeId, String comments) {
        return executeOrNull(api(ApiAddAppointment.class).apiAddAppointment(expoId, staffId, dtStart, dtEnd, targetId, placeId, comments));
    }

    @Override
    public RawAppointments getAppointmentsUser(long expositionId, long staffId) {
        return executeOrNull(api(ApiGetAppointmentsUser.class).AppointmentsUser(expositionId, staffId));
    }

    @Override
    public RawApiAnswer setAppointmentStatus(long appointmentId, long expoId, int status) {
        // The interface takes the exposition first and the appointment second, the reverse of this
        // method's order.
        return executeOrNull(api(ApiSetAppointmentStatus.class).apiSetAppointmentStatus(expoId, appointmentId, status));
    }

    @Override
    public ResponseBody downloadFile(String url) {
        try {
            // Downloads also go through the interceptor, so the common query values are added
            // unless the URL already has them. lgn and pswd are added only when the path is
            // /index.php or /index2.php.
            Response<ResponseBody> response = api(ApiDownloadFile.class).downloadFile(url).execute();
            if (response.isSuccessful()) {
                // The body is returned unread and is not checked for MESSAGE or LOGOUT_CODE. The
                // caller must read and close it.
                return response.body();
            }
            mLastErrorMessage = "HTTP " + response.code();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Download failed: " + url, e);
            mLastErrorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long meet_id) {
        // Like the other getters, any failure gives null, with the reason in getLastErrorMessage.
        return executeOrNull(api(ApiGetMeetExt.class).getManagerMeetExt(meet_id));
    }

    @Override
    public RawGetManagerMeets getManagerMeets(String appointment_date) {
        // appointment_date is passed through unchanged, so it must already be in the server's
        // format.
        return executeOrNull(api(ApiGetManagerMeets.class).getManagerMeets(appointment_date));
    }
}
