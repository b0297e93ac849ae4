/*
 * A lazily created singleton that loads billing settings from the app manifest's meta-data,
 * validates them and copies them into ConfigStore's static fields. initialize must run first. It
 * collects the meta-data, letting values set through the register methods override it, then checks
 * the required permissions and keys. The first failure of each check is reported to the callback,
 * and only when both checks pass are the values parsed and stored. The class also owns the user
 * session, guarded by LOCK, and builds the summary string that serves as the logging user id.
 */
package com.milevo.mobill.api.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.ApplicationUtils;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.NetworkUtils;
import com.milevo.mobill.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class InAppConfigurationManager
{
    /**
     * Matched with contains, not startsWith, so any manifest key that has this text anywhere in it
     * is collected.
     */
    private static final String INAPP_META_DATA_PREFIX = "com.pridalio.iap";
    /**
     * Logging is turned on only when the log meta-data value equals this exactly; any other value
     * leaves the Logger state unchanged.
     */
    private static final String INAPP_ENABLE_LOG = "Y";

    private static final UserChannel DEFAULT_USER_CHANNEL = UserChannel.GF;
    private static final InAppServer DEFAULT_INAPP_SERVER = InAppServer.REAL;

    /**
     * Created by registerUserId or by setConfigurations, whichever runs first; the later call
     * updates the existing session.
     */
    private UserSession userSession;
    private Map<String, Object> metaData;
    private Context mContext;
    /**
     * Cached during initialize; getLocale falls back to the network locale while this is empty.
     */
    private String locale;

    /**
     * A static lock guarding userSession and, in setConfigurations, the write of
     * ConfigStore.userChannel.
     */
    private static final Object LOCK = new Object();
    protected INECallback callback;


    private InAppConfigurationManager()
    {
    }


    /**
     * Holder idiom: the JVM initializes this class on first access from getInstance, which gives a
     * lazily built instance without explicit locking.
     */
    private static final class InstanceHolder
    {
        public static final InAppConfigurationManager instance = new InAppConfigurationManager();
    }


    public static InAppConfigurationManager getInstance()
    {
        return InstanceHolder.instance;
    }


    boolean initialize(Context context, INECallback callback)
    {
        mContext = context;
        metaData = getConfigurationsMetaData();
        // On the first call this.locale is still empty, so getLocale returns and caches the
        // network locale; later calls keep the cached value. mContext must already be set because
        // the fallback needs it.
        locale   = getLocale();
        // Assigned before the checks, because they report failures through this callback.
        this.callback = callback;

        // 두 검사를 모두 수행한다
        boolean permitted = assertPermittedPermissions();
        boolean configured = assertConfigurations();

        boolean success = true;
        if ( ! permitted || ! configured) {
            success = false;
        } else {
            setConfigurations();
        }
        return success;
    }


    void registerUserId(String userId)
    {
        Logger.i("InAppConfigurationManager.userId(String userId) = %s", userId);
        // Can run before initialize; a session created here keeps its id when setConfigurations
        // later sets the channel.
        synchronized (LOCK)
        {
            if (userSession == null)
            {
                userSession = new UserSession(userId);
            } else
            {
                userSession.setUserId(userId);
            }
        }
    }


    /**
     * Besides taking effect now, the flag makes every later initialize put this value over the
     * manifest app id.
     */
    void registerAppId(long appId)
    {
        ConfigStore.appId = appId;
        ConfigStore.appIdRegistered = true;
    }


    void registerMarketId(String marketId)
    {
        // valueOf needs the exact constant name, for example "TEST". An unknown name throws
        // IllegalArgumentException rather than the UNSUPPORTED_MARKET error that getValue raises.
        ConfigStore.market = InAppMarket.valueOf(marketId);
        ConfigStore.marketRegistered = true;
    }


    boolean isRegisteredUser()
    {
        // Requires an existing session; getConfigurationInfo checks for null before calling this.
        return userSession.isRegisteredUser();
    }


    public InAppServer getServer()
    {
        return ConfigStore.server;
    }


    void setServer(InAppServer server)
    {
        // The flag makes later initialize calls keep this phase in place of the manifest value.
        ConfigStore.server = server;
        ConfigStore.serverRegistered = true;
    }


    public boolean isRelease()
    {
        // True for BETA and for every constant declared after it, because enum compareTo follows
        // declaration order.
        return getServer().compareTo(InAppServer.BETA) >= 0 ? true : false;
    }


    public InAppMarket getMarket()
    {
        return ConfigStore.market;
    }


    public long getAppId()
    {
        return ConfigStore.appId;
    }


    public UserSession getUserSession()
    {
        synchronized (LOCK)
        {
            return this.userSession;
        }
    }


    String getLocale()
    {
        return ObjectUtils.isEmpty(this.locale)
               ? NetworkUtils.getLocale(mContext)
               : this.locale;
    }


    boolean isEnableLog()
    {
        return Logger.isEnable();
    }


    String getConfigurationInfo()
    {
        // Example: Market=TEST&AppId=100&Server=REAL&UserChannel=GF&UserId=anonymous user,
        // followed by &Locale= and the current locale. A missing session and an unregistered
        // session both show "anonymous user".
        return new StringBuilder().append("Market=").append(getMarket())
                .append("&AppId=").append(getAppId())
                .append("&Server=").append(getServer())
                .append("&UserChannel=").append(ConfigStore.userChannel)
                .append("&UserId=").append((getUserSession() == null) ? "anonymous user" :
                        isRegisteredUser() ? getUserSession().getUserId() : "anonymous user")
                .append("&Locale=").append(getLocale())
                .toString();
    }

    ///////////////////////////////////////////// PRIVATE FUNCTIONS ////////////////////////////////////////////////////
    /**
     * 필요한 permission이 모두 허용되어 있는지 확인한다.
     *
     * @return 모두 허용되어 있으면 true
     */
    private boolean assertPermittedPermissions()
    {
        // Stops at the first enabled permission key that is denied; disabled keys are never
        // checked.
        for (InAppConfigKey config : InAppConfigKey.values())
        {
            // 설정값중에 required permission가 필수적으로 있음
            if (config.getCategory().equals(InAppConfigKey.ConfigCategory.PERMISSION))
            {
                // The key is used directly as a permission name, and PERMISSION_DENIED means this
                // app does not hold that permission.
                if (config.isEnabled() && (mContext.checkCallingOrSelfPermission(config.getKey()) == PackageManager.PERMISSION_DENIED))
                {
                    InAppResult inAppResult = new InAppResult(InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(), config.getKey() + " permission is denied.");
                    callback.onCallback(inAppResult, null);

                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 설정 해야 하는 설정 정보가 AndroidManifest.xml에 있는지 확인한다.
     *
     * @return 설정 정보가 모두 있으면 true
     */
    private boolean assertConfigurations()
    {
        for (InAppConfigKey config : InAppConfigKey.values())
        {
            // 설정값 중에 필수적으로 있어야 함
            if (config.getCategory().equals(InAppConfigKey.ConfigCategory.INAPP_CONFIGRATION))
            {
                // A key counts as present if it is in the map at all, even with a null value.
                // Values registered through the API have already been merged in by
                // getConfigurationsMetaData.
                if (config.isEnabled() && !metaData.containsKey(config.getKey()))
                {
                    InAppResult inAppResult = new InAppResult(InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(), "meta-data" + config.getKey() + " is not exist.");
                    callback.onCallback(inAppResult, null);

                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 설정 정보를 각각의 변수에 저장한다
     */
    private void setConfigurations()
    {

        int appId;
        String market;
        String server;
        String enableLog;
        String userChannel;

        // These casts need the app id meta-data to be an integer and the market to be a string
        // naming an InAppMarket constant. Unlike server and channel, these two have no fallback,
        // so a missing or mistyped value throws here.
        appId       = (Integer)metaData.get(InAppConfigKey.MOBILL_CONFIG_APP_ID.getKey());
        market      = (String) metaData.get(InAppConfigKey.MOBILL_CONFIG_MARKET.getKey());
        server      = (String) metaData.get(InAppConfigKey.MOBILL_CONFIG_SERVER.getKey());
        enableLog   = (String) metaData.get(InAppConfigKey.MOBILL_CONFIG_LOG_VISIBLE.getKey());
        userChannel = (String) metaData.get(InAppConfigKey.MOBILL_CONFIG_USER_CHANNEL.getKey());

        ConfigStore.appId   = appId;
        ConfigStore.market  = InAppMarket.valueOf(market);

        try
        {
            // A missing or unknown server name makes valueOf throw (NullPointerException for
            // null), so the server falls back to REAL.
            ConfigStore.server = InAppServer.valueOf(server);
        } catch (Exception e)
        {
            ConfigStore.server = DEFAULT_INAPP_SERVER;
        }

        UserChannel channel;
        try
        {
            channel = UserChannel.valueOf(userChannel);
        } catch (Exception e) {
            channel = DEFAULT_USER_CHANNEL;
        }

        // Done under LOCK so that it cannot interleave with registerUserId creating or updating
        // the same session.
        synchronized (LOCK)
        {
            if (userSession == null)
            {
                userSession = new UserSession(channel);
            } else
            {
                userSession.setUserChannel(channel);
            }
            ConfigStore.userChannel = channel;
        }

        if (INAPP_ENABLE_LOG.equals(enableLog))
        {
            Logger.enableLog();
        }
    }


    /**
     * 매니페스트의 metaData 중 키에 'com.pridalio.iap'를 포함하는 정보를 리턴한다.
     */
    private Map<String, Object> getConfigurationsMetaData()
    {
        // Only keys containing the prefix are copied. A null bundle yields an empty map, which
        // then fails assertConfigurations for any enabled required key.
        Bundle manifestMetaData = ApplicationUtils.getAndroidManifestMetaData(mContext);

        Map<String, Object> configurationsMetaData = new HashMap<>();

        if (manifestMetaData != null) {
            for (String key : manifestMetaData.keySet()) {
                if (key.contains(INAPP_META_DATA_PREFIX)) {
                    Object value = manifestMetaData.get(key);
                    configurationsMetaData.put(key, value);
                    Logger.i("configurations : %s = %s", key, value);
                }
            }
        }

        Integer appId     = (Integer) configurationsMetaData.get(InAppConfigKey.MOBILL_CONFIG_APP_ID.getKey());
        String  market    = (String)  configurationsMetaData.get(InAppConfigKey.MOBILL_CONFIG_MARKET.getKey());

        // Overriding the app id with the value registered through the API
        if (ConfigStore.appIdRegistered) {
            // Narrowed to int because setConfigurations casts this entry to Integer; an app id
            // outside int range wraps, for example 3000000000 becomes -1294967296.
            configurationsMetaData.put(InAppConfigKey.MOBILL_CONFIG_APP_ID.getKey(), (int)ConfigStore.appId);
        }

        // Overriding the market with the value registered through the API
        if (ConfigStore.marketRegistered) {
            // Stored as the market id string. For every constant that id equals the constant name,
            // so InAppMarket.valueOf in setConfigurations reads it back correctly.
            configurationsMetaData.put(InAppConfigKey.MOBILL_CONFIG_MARKET.getKey(), ConfigStore.market.getMarketId());
        }

        // Overriding the server phase with the value registered through the API
        if (ConfigStore.serverRegistered) {
            configurationsMetaData.put(InAppConfigKey.MOBILL_CONFIG_SERVER.getKey(), ConfigStore.server.name());
        }

        return configurationsMetaData;
    }
}
