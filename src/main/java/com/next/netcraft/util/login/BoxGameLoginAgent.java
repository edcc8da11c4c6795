package com.next.netcraft.util.login;

import android.app.Activity;
import android.content.Intent;

import com.melvator.boxgame.aidl.Game;
import com.melvator.boxgameext.BoxGameManager;
import com.melvator.boxgameext.CallbackStub;
import com.melvator.boxgameext.GameCallback;
import com.melvator.boxgameext.GameEventListener;
import com.melvator.boxgameext.util.AppUtils;
import com.next.netcraft.NCNativeActivity;

/**
 * Logs the player in through the box game plugin. An agent lives for one event only, so what a
 * login holds is static.
 */
public class BoxGameLoginAgent implements LoginAgent {
    private static LoginAgentCallback callback;
    private static String checkToken;
    private static String buId;
    private static String mcboxKey;
    private static boolean gameStarted;
    private static Game game;
    private static String packageName;
    private static boolean serviceUp;

    private final Activity activity;

    BoxGameLoginAgent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallback(LoginAgentCallback callback) {
        BoxGameLoginAgent.callback = callback;
    }

    @Override
    public void login() {
        // The box starts the game with the extras that BoxGameManager.switchLogin sends. Without a
        // Game the launcher started it, or brought the running game back: the last Game goes on,
        // and init opens the box, which logs the player in and starts the game again with them.
        Intent intent = activity.getIntent();
        Game started = intent.getParcelableExtra("intent_param_game_key");
        if (started != null) {
            game = started;
            checkToken = intent.getStringExtra("intent_param_check_token");
            packageName = intent.getStringExtra("intent_param_check_token_package_name");
        }
        final BoxGameManager manager = BoxGameManager.getInstance();
        manager.setPackageName(packageName);
        manager.init(activity, game);
        GameCallback status = new GameCallback() {
            @Override
            public void onFailed() {
                // The player declined to install the box.
                NCNativeActivity.exitGame();
            }

            @Override
            public void onServiceStatus(boolean success) {
                serviceUp = success;
                if (success) {
                    manager.sendOrder(game, checkToken, new CallbackStub(new GameEventListener() {
                        @Override
                        public void onLogout() {
                            buId = "";
                            mcboxKey = "";
                            callback.onLoginCancel();
                        }

                        @Override
                        public void onGameStart(String gameId, String gameLogoUrl) {
                            // One session at a time: a second would leave its heartbeat beating.
                            if (!gameStarted) {
                                manager.startGame();
                                gameStarted = true;
                            }
                        }

                        @Override
                        public void onLogin(String id, String key, String packageName, int brandId) {
                            buId = id;
                            mcboxKey = key;
                            callback.setLoginParams(key, id, checkToken);
                        }
                    }));
                }
            }
        };
        if (started == null) {
            // Only the launcher reaches a player without the box, so the install offer starts here.
            if (AppUtils.getVersionCode(activity, "com.melvator.boxgame") == 0) {
                manager.checkPlugin(status);
            }
        } else if (serviceUp) {
            // A bound service connects only once, so a later start sends its order at once.
            status.onServiceStatus(true);
        } else {
            manager.checkPlugin(status);
        }
    }

    @Override
    public void reLogin() {
        BoxGameManager.getInstance().switchLogin(buId, mcboxKey);
    }

    @Override
    public void onResume() {
        // The box answers through its service, not through the activity's events.
    }

    @Override
    public void onDestroy() {
        if (gameStarted) {
            gameStarted = false;
            BoxGameManager.getInstance().endGame();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As onResume.
    }
}
