/*
 * Retrofit turns each annotated method into an HTTP call, and the returned Observable makes the
 * request when it is subscribed to. Paths in an annotation resolve against the base URL, while a
 * full address passed as @Url replaces it. Several methods send the same request under different
 * names, so a caller may pick any of them.
 */
package unnamed;

import com.meltatec.community.model.BaseModels;
import com.meltatec.community.model.CheckTokenModel;
import com.meltatec.community.model.IsLoginModel;
import com.meltatec.community.model.LoginModel;
import com.meltatec.community.model.PictureModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's server API (Retrofit, RxJava 2). Paths are relative to the base URL; methods that take
 * a URL get the full address from the caller. Methods returning String read the raw answer text.
 * Written in Java so that Kotlin callers may read BaseModels&lt;Any&gt; and BaseModels&lt;Any?&gt; alike.
 */
public interface ApiService {

    /**
     * Header name for each lang argument; Retrofit leaves the header out when that argument is
     * null.
     */
    String LANG = "Accept-Language";

    // OAuth: password and refresh_token grants, token check

    @FormUrlEncoded
    @POST("usercenter/oauth/token")
    Observable<LoginModel> getToken(@Header(LANG) String lang, @FieldMap Map<String, Object> params);

    /**
     * Same request as getToken, field for field: which grant the server applies comes only from
     * the entries of params, sent as form fields; login below is the same again.
     */
    @FormUrlEncoded
    @POST("usercenter/oauth/token")
    Observable<LoginModel> requestToken(@Header(LANG) String lang, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("usercenter/oauth/token")
    Observable<LoginModel> login(@Header(LANG) String lang, @FieldMap Map<String, Object> params);

    /**
     * The token travels as a query parameter, which Retrofit URL-encodes into the address.
     */
    @GET("usercenter/oauth/check_token")
    Observable<CheckTokenModel> checkToken(@Header(LANG) String lang, @Query("token") String token);

    @FormUrlEncoded
    @POST("usercenter/authenticate/checkLogin")
    Observable<BaseModels<IsLoginModel>> checkLogin(@Header(LANG) String lang, @FieldMap Map<String, Object> params);

    // plain GETs on a full URL (country codes, SMS codes, checks, message pop-ups, version)

    @GET
    Observable<String> getCountryCodes(@Url String url);

    @GET
    Observable<String> getCryCode(@Url String url);

    @GET
    Observable<String> getString(@Url String url);

    @GET
    Observable<String> fetchString(@Url String url);

    /**
     * GET overload of request: each map entry becomes a query parameter, added after any query the
     * URL already has; Retrofit rejects a null key or value.
     */
    @GET
    Observable<String> request(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * These four send the same plain GET; the answer is parsed into BaseModels with its payload
     * left as Object.
     */
    @GET
    Observable<BaseModels<Object>> get(@Url String url);

    @GET
    Observable<BaseModels<Object>> verifyActivateCode(@Url String url);

    @GET
    Observable<BaseModels<Object>> getPhoneCode(@Url String url);

    @GET
    Observable<BaseModels<Object>> getVersion(@Url String url);

    // JSON posts on a full URL

    @POST
    Observable<BaseModels<Object>> postJson(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    /**
     * postJson, postWithLang and the POST overload of request send the same call: lang header,
     * full URL, and the body exactly as the caller built it.
     */
    @POST
    Observable<BaseModels<Object>> postWithLang(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> request(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    /**
     * Here the URL comes before the header argument, and the map is turned into the body by
     * Retrofit's converter rather than built by the caller.
     */
    @POST
    Observable<BaseModels<Object>> sendPhoneCode(@Url String url, @Header(LANG) String lang, @Body Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> forgotPassword(@Url String url, @Header(LANG) String lang, @Body Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> postParams(@Url String url, @Header(LANG) String lang, @Body Map<String, Object> params);

    /**
     * Same shape as postJson; these three differ only in name.
     */
    @POST
    Observable<BaseModels<Object>> postCharge(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> postAward(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> submitTask(@Header(LANG) String lang, @Url String url, @Body RequestBody body);

    // password change by SMS code

    @FormUrlEncoded
    @POST("usercenter/authenticate/sendSms")
    Observable<BaseModels<Object>> sendSms(@Header(LANG) String lang, @Field("phone") String phone);

    /**
     * Unlike sendSms, which sends one form field, this posts params as the converted body.
     */
    @POST("usercenter/authenticate/changePassword")
    Observable<BaseModels<Object>> changePassword(@Header(LANG) String lang, @Body Map<String, Object> params);

    // QR codes

    @FormUrlEncoded
    @POST("usercenter/qrcode/login")
    Observable<BaseModels<Object>> loginByQrCode(@Field("code") String code);

    /**
     * No Accept-Language header is sent here; orgId and code go into the query.
     */
    @GET("ticket/api/check")
    Observable<String> checkTicketQR(@Query("orgId") String orgId, @Query("code") String code);

    // uploads: the file as part "multipartFile", orgId/appCode/memberId in the query

    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadFile(@Header(LANG) String lang, @Url String url, @Part MultipartBody.Part file, @QueryMap Map<String, String> params);

    /**
     * Same upload as uploadFile, but the query values may be any object, which Retrofit writes out
     * with toString; uploadImage is identical.
     */
    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadPicture(@Header(LANG) String lang, @Url String url, @Part MultipartBody.Part file, @QueryMap Map<String, Object> params);

    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadImage(@Header(LANG) String lang, @Url String url, @Part MultipartBody.Part file, @QueryMap Map<String, Object> params);
}
