/*
 * Bridges engine-side messages to the HSP migration library. The constructor registers two async
 * handlers keyed by scheme strings. Each handler parses the incoming JSON, calls the library with
 * the current activity, and replies through the supplied listener, echoing the message's scheme
 * and handle so the caller can match the answer. migrate first turns the message's jsonData into a
 * builder configuration; reset needs no payload. Failures are logged and returned as error replies
 * rather than thrown to the caller.
 */
package com.pridalio.android.gamebase.hsp;

import com.calrilia.android.hsp.migration.GamebaseHSPMigration;
import com.calrilia.android.hsp.migration.GamebaseHSPMigrationConfiguration;
import com.calrilia.android.hsp.migration.HSPDomain;
import com.calrilia.android.hsp.migration.HSPGameType;
import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebaseHSPMigrationPlugin {

    /**
     * Scheme strings the delegate manager uses to route engine messages to reset and migrate.
     */
    private static class Scheme {

        public static final String MIGRATION_API_MIGRATE = "gamebase://migrate";
        public static final String MIGRATION_API_RESET = "gamebase://reset";

    }

    /**
     * Domain label attached to error replies and prefix for log lines, both derived from the
     * plugin name by the util helper.
     */
    private final String domain = GamebasePluginUtil.makeDomain("GamebaseHSPMigrationPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseHSPMigrationPlugin");

    /**
     * Registration happens in the constructor, so an instance must exist before the engine sends
     * either scheme.
     */
    public GamebaseHSPMigrationPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.MIGRATION_API_RESET, this::reset);
        DelegateManager.addAsyncDelegate(Scheme.MIGRATION_API_MIGRATE, this::migrate);
    }

    private void migrate(String message, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        // builder stays null when jsonData is absent; builder.build() in the second try then
        // throws NullPointerException, which is caught there and reported with code 12001 rather
        // than code 4.
        GamebaseHSPMigrationConfiguration.Builder builder = null;
        try {
            if (engineMessage.jsonData != null) {
                final Configuration configuration = new Gson().fromJson(engineMessage.jsonData, Configuration.class);
                // Game id and app id go straight into newBuilder; every setting below only
                // overrides the builder's defaults.
                builder = GamebaseHSPMigrationConfiguration.newBuilder(configuration.hspGameId, configuration.gamebaseAppId);

                if (configuration.domain != null) {
                    // Only the exact uppercase strings are mapped; any other value, e.g.
                    // lowercase, leaves the builder's default domain untouched.
                    switch (configuration.domain) {
                        case "TOAST":
                            builder.setDomain(HSPDomain.TOAST);
                            break;
                        case "KAKAO":
                            builder.setDomain(HSPDomain.KAKAO);
                            break;
                    }
                }

                if (configuration.gameType != null) {
                    // As with domain, an unrecognised or differently cased game type is ignored
                    // and the builder default is kept.
                    switch (configuration.gameType) {
                        case "ONEBUILD":
                            builder.setGameType(HSPGameType.ONEBUILD);
                            break;
                        case "WEBBOARD":
                            builder.setGameType(HSPGameType.WEBBOARD);
                            break;
                    }
                }

                // Gson leaves absent boolean fields at false, so a JSON message without
                // termsAgreedUser, gamebaseSandbox or keepHspData sends false for each.
                builder.setTermsAgreedUser(configuration.termsAgreedUser);
                builder.setGamebaseSandbox(configuration.gamebaseSandbox);

                // Empty strings are treated like absent ones so the library keeps its own default
                // zone.
                if (configuration.hspLaunchingZone != null && !configuration.hspLaunchingZone.isEmpty()) {
                    builder.setHspLaunchingZone(configuration.hspLaunchingZone);
                }

                if (configuration.gamebaseZoneType != null && !configuration.gamebaseZoneType.isEmpty()) {
                    builder.setGamebaseZoneType(configuration.gamebaseZoneType);
                }

                builder.setKeepHspData(configuration.keepHspData);
            }
        } catch (Exception e) {
            // Any failure while building the configuration, such as malformed jsonData, is
            // reported with error code 4 and migration is never started.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e));
            return;
        }

        try {
            // The library's result object is forwarded unchanged as the reply payload with no
            // extra data.
            GamebaseHSPMigration.migrate(GamebaseEngine.getCurrentActivity(), builder.build(), gamebaseResult -> {
                listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                        gamebaseResult,
                        null,
                        null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Exceptions thrown synchronously by build() or migrate(), including the null-builder
            // case, become error code 12001.
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * jsonData is not read here; scheme and handle are used only to address the reply.
     */
    private void reset(String message, GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            GamebaseHSPMigration.reset(GamebaseEngine.getCurrentActivity(), gamebaseResult -> {
                listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                        gamebaseResult,
                        null,
                        null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Gson target for jsonData; field names must match the JSON keys exactly or the values stay
     * null or false.
     */
    private class Configuration {

        public String hspGameId;
        public String gamebaseAppId;
        public String domain;
        public String gameType;
        public boolean termsAgreedUser;
        public String hspLaunchingZone;
        public String gamebaseZoneType;
        public boolean gamebaseSandbox;
        public boolean keepHspData;

    }

}
