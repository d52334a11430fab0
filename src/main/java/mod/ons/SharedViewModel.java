/*
 * The ViewModel provider builds one instance per activity. The constructor makes the resource-text
 * holders, opens the private settings file, and builds the two Retrofit clients. Last, it reloads
 * cookies from settings, so a sign-in kept from an earlier start is active before any screen reads
 * it. Cookies live in an in-memory map that is written back to settings as JSON on every set, and
 * removed on every clear. Screens observe the LiveData values, which the requests fill with answer
 * maps or Exceptions.
 */
package mod.ons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Retrofit;

/**
 * The activity-scoped model that every screen shares: the device, the two servers, the account's
 * cookies and settings, and the data the screens show.
 */
public class SharedViewModel extends AndroidViewModel {
    public final OriginalCodeClass0 originalCodeClass0;
    public final OriginalCodeClass1 originalCodeClass1;
    public final OriginalCodeClass2 originalCodeClass2;
    public final OriginalCodeClass3 originalCodeClass3;
    public final OriginalCodeClass4 originalCodeClass4;
    public final OriginalCodeClass5 originalCodeClass5;
    public final OriginalCodeClass6 originalCodeClass6;
    public final OriginalCodeClass7 originalCodeClass7;

    public final SharedPreferences view000Pref;
    public final Crypto crypto = new Crypto();
    public final BackendApi backendApi;
    public final InstagramApi instagramApi;

    // Each holds the answer map, or the Exception that stopped its request.
    public final MutableLiveData<Object> view000AppInit = new MutableLiveData<>();
    public final MutableLiveData<Object> view000AppInitUser = new MutableLiveData<>();
    public final MutableLiveData<Object> view000ShareDataIG = new MutableLiveData<>();
    public final MutableLiveData<Object> view000TimeLinePosts = new MutableLiveData<>();
    public final MutableLiveData<Object> view000UsersByLikes = new MutableLiveData<>();

    /**
     * Cookie reads come only from this map; settings are read once, in view000ResetClientCookie.
     */
    private final Map<String, String> view000Cookies = new HashMap<>();

    public SharedViewModel(@NonNull Application application) {
        super(application);
        originalCodeClass0 = new OriginalCodeClass0(application);
        originalCodeClass1 = new OriginalCodeClass1(application);
        originalCodeClass2 = new OriginalCodeClass2(application);
        originalCodeClass3 = new OriginalCodeClass3(application);
        originalCodeClass4 = new OriginalCodeClass4(application);
        originalCodeClass5 = new OriginalCodeClass5(application);
        originalCodeClass6 = new OriginalCodeClass6(application);
        originalCodeClass7 = new OriginalCodeClass7(application);
        // The same file also holds keys that fragments write through view000Pref, such as the
        // per-account ban entries.
        view000Pref = application.getSharedPreferences("view000_pref", Context.MODE_PRIVATE);
        // No converter factory is added, so the interfaces answer with raw bodies. Retrofit's
        // baseUrl rejects a base whose path does not end in a slash.
        backendApi = view000Retrofit(BuildConfig.VIEW000_URL_SERVER).create(BackendApi.class);
        instagramApi = view000Retrofit(BuildConfig.VIEW000_URL_IG).create(InstagramApi.class);
        // This runs after view000Pref is set, because loading the cookies reads it.
        view000ResetClientCookie();
    }

    private static Retrofit view000Retrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create()).build();
    }

    /** The test device id when the start intent gave one, else this device's id. */
    public String getView000DevId() {
        String testDevId = StaticsKt.getView000TestDeviceId();
        if (testDevId != null) return testDevId;
        // When ANDROID_ID is null, a random UUID is stored under "dev_id" on the first call. Later
        // calls find and return that stored id, so it stays the same across starts.
        String id = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = view000Pref.getString("dev_id", UUID.randomUUID().toString());
            view000Pref.edit().putString("dev_id", id).apply();
        }
        return id;
    }

    public String getView000HashApp() {
        // The package name's hash is shown as unsigned hex: a hash of 255 gives "ff", and a
        // negative hash gives eight digits.
        return Integer.toHexString(getApplication().getPackageName().hashCode());
    }

    /**
     * These four log helpers only add a prefix; view000TempLog writes nothing unless the build
     * enables file logging.
     */
    public void toLogRequestSERVER(Object any) {
        StaticsKt.view000TempLog("SERVER " + any);
    }

    public void toLogPreRequestIG(Object any) {
        StaticsKt.view000TempLog("IG REQUEST " + any);
    }

    public void toLogPostRequestIG(Object any) {
        StaticsKt.view000TempLog("IG RESPONSE " + any);
    }

    public void toLogBody(Object any) {
        StaticsKt.view000TempLog("BODY " + any);
    }

    /** The account's cookies are kept in the settings, so a sign-in lasts across starts. */
    public String view000CurrCookieByName(String name) {
        // This returns null for a name never set. Before sign-in, for example, the user name is
        // null, which sends the start screen to sign-in.
        return view000Cookies.get(name);
    }

    public void view000SetCookie(String name, String value) {
        view000Cookies.put(name, value);
        // The whole map is written each time, and apply saves it in the background.
        view000Pref.edit().putString(VIEW000UtilsStrKeys.view000KeyPrefCookies, new Gson().toJson(view000Cookies)).apply();
    }

    public void view000ClearCookie() {
        // Sign-in clears first, so the old account's cookies do not carry over to the new one.
        view000Cookies.clear();
        view000Pref.edit().remove(VIEW000UtilsStrKeys.view000KeyPrefCookies).apply();
    }

    /** Reloads the client's cookies from the settings. */
    public void view000ResetClientCookie() {
        view000Cookies.clear();
        String saved = view000Pref.getString(VIEW000UtilsStrKeys.view000KeyPrefCookies, null);
        if (saved != null) {
            // Values are stored through toString, so strings come back unchanged. A malformed
            // saved JSON makes fromJson throw.
            Map<?, ?> cookies = new Gson().fromJson(saved, Map.class);
            for (Map.Entry<?, ?> cookie : cookies.entrySet()) {
                view000Cookies.put(cookie.getKey().toString(), cookie.getValue().toString());
            }
        }
    }

    /** Sets the balance of [kind] (likes or followers) in the user init answer and republishes it. */
    @SuppressWarnings("unchecked")
    public void view000UPdateBalance(String kind, String value) {
        Object user = view000AppInitUser.getValue();
        // Nothing happens unless the user answer is a map holding a balance map. The value is
        // stored as a Double to match Gson's numbers, so "150" becomes 150.0, which
        // view000StrByPath shows as "150". A non-numeric value throws. setValue must run on the
        // main thread.
        if (user instanceof Map && ((Map<?, ?>) user).get(VIEW000UtilsStrKeys.view000KeyAppBalance) instanceof Map) {
            ((Map<Object, Object>) ((Map<?, ?>) user).get(VIEW000UtilsStrKeys.view000KeyAppBalance))
                    .put(kind, Double.parseDouble(value));
            view000AppInitUser.setValue(user);
        }
    }
}
