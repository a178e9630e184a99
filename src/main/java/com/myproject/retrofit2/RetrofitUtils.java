/*
 * Builds one HTTP client and one Retrofit interface, lazily on the first getInstance call, and
 * every screen goes through that instance. POST methods send a model object as a Gson JSON body;
 * the many GET wrappers differ only in name and all pass a path the caller built to the same @Url
 * method. Each public method subscribes the caller's MySubscriber through call, so threading is
 * set in one place. A cookie jar shared by all calls keeps one cookie per name.
 */
package com.myproject.retrofit2;

import android.content.Context;

import com.myproject.model.Model_Login;
import com.myproject.model.Model_ModifyPsw;
import com.myproject.model.Model_Register;
import com.myproject.model.Model_UpEvaluate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All calls to the school server. Replies reach the subscriber as the raw JSON text on the main
 * thread; the session cookie set by login is kept in memory and sent with every later call.
 */
public class RetrofitUtils {
	private static RetrofitUtils instance;
	private final Api api;

	interface Api {
		/**
		 * A path starting with a slash replaces the base URL's path while keeping its scheme, host
		 * and port, so callers pass "/api/..." with the query already appended.
		 */
		@GET
		Observable<String> get(@Url String url);

		@POST("/api/account/login")
		Observable<String> setLogin(@Body Model_Login model);

		@POST("/api/account/register")
		Observable<String> setRegister(@Body Model_Register model);

		@POST("/api/account/resetpassword")
		Observable<String> setResetpassword(@Body Model_Register model);

		@POST("/api/account/modifypassword")
		Observable<String> setModifyPsw(@Body Model_ModifyPsw model);

		@POST("/api/info/upevaluate")
		Observable<String> upevaluate(@Body Model_UpEvaluate model);

		/**
		 * A multipart request carrying a single part, the file to upload.
		 */
		@Multipart
		@POST("/api/common/uploadimage")
		Observable<String> uploadimage(@Part MultipartBody.Part part);
	}

	/**
	 * The server's base address (ends with "/"): the system property jinganyixiao.server, else the
	 * school's server.
	 */
	public static String getBaseUrl() {
		// Read only once, when the singleton is built, so changing the property later does not
		// affect the running client.
		return System.getProperty("jinganyixiao.server", "http://203.0.113.1:9047/");
	}

	/**
	 * synchronized so two threads calling at once cannot each build a client and cookie jar.
	 */
	public static synchronized RetrofitUtils getInstance(Context context) {
		if (instance == null) {
			instance = new RetrofitUtils();
		}
		return instance;
	}

	private RetrofitUtils() {
		// One jar for the whole client, so all calls share the same stored cookies.
		OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
			private final List<Cookie> cookies = new ArrayList<>();

			@Override
			public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
				// For each incoming cookie, any stored cookie with the same name is dropped first,
				// whatever its domain or path, then the new one is added; a second login's session
				// cookie thus replaces the first instead of sitting beside it.
				for (Cookie c : list) {
					for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
						if (it.next().name().equals(c.name())) it.remove();
					}
					cookies.add(c);
				}
			}

			@Override
			public synchronized List<Cookie> loadForRequest(HttpUrl url) {
				List<Cookie> list = new ArrayList<>();
				for (Cookie c : cookies) {
					// Only cookies whose domain, path and secure flag fit the request URL are sent
					// with it.
					if (c.matches(url)) list.add(c);
				}
				return list;
			}
		}).build();
		// Converter order matters: scalars is tried first, so String replies arrive as plain text
		// instead of being parsed by Gson.
		api = new Retrofit.Builder().baseUrl(getBaseUrl()).client(client)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build().create(Api.class);
	}

	private void call(Observable<String> observable, MySubscriber<Object> subscriber) {
		// subscribeOn runs the request on the io pool; observeOn moves onNext and onError to the
		// main thread, so listeners may change views.
		observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
	}

	public void setLogin(Model_Login model, MySubscriber<Object> subscriber) {
		call(api.setLogin(model), subscriber);
	}

	public void setRegister(Model_Register model, MySubscriber<Object> subscriber) {
		call(api.setRegister(model), subscriber);
	}

	public void setResetpassword(Model_Register model, MySubscriber<Object> subscriber) {
		call(api.setResetpassword(model), subscriber);
	}

	public void setModifyPsw(Model_ModifyPsw model, MySubscriber<Object> subscriber) {
		call(api.setModifyPsw(model), subscriber);
	}

	public void upevaluate(Model_UpEvaluate model, MySubscriber<Object> subscriber) {
		call(api.upevaluate(model), subscriber);
	}

	public void uploadimage(MultipartBody.Part part, MySubscriber<Object> subscriber) {
		call(api.uploadimage(part), subscriber);
	}

	public void uploadimageurl(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getitemevaluate(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void gettypes(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getcontents(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getfingerevaluate(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getmyhistory(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getclassroom(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getstudent(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getevaluateclassroombyitem(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void gettreescores(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}

	public void getstudentbook(String url, MySubscriber<Object> subscriber) {
		call(api.get(url), subscriber);
	}
}
