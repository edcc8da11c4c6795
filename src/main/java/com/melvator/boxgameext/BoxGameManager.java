/*
 * Singleton that links a game to the separately installed box app. init stores the Context and
 * Game, launches the box's pay screen and starts its order service. checkPlugin then either offers
 * to install a bundled APK or asks the server whether the installed plugin needs an update, and
 * the handler for that check binds the order service when no download starts. Once bound,
 * sendOrder forwards orders over AIDL, while startGame, reportEvent and endGame report one session
 * with a random id and a one-minute heartbeat. Login data pushed from the box is stored through
 * setUser and clearUser, and every report carries it along with deviceId, extraParam and
 * packageName.
 */
package com.melvator.boxgameext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melvator.boxgame.aidl.Game;
import com.melvator.boxgameext.api.UnionApi;
import com.melvator.boxgameext.util.AppUtils;
import com.melvator.boxgameext.util.ConfirmDialogBuilder;
import com.melvator.boxgameext.util.DownloadListener;
import com.melvator.boxgameext.util.DownloadTask;
import com.melvator.boxgameext.util.ReportUtil;

import java.util.UUID;

/**
 * 盒子游戏插件管理器
 */
public class BoxGameManager {
	
	/**
	 * 盒子支付接口
	 */
	com.melvator.boxgame.aidl.IOrderInfoService service = null;
	
	/**
	 * 当前游戏Key
	 */
	Game game;
	
	/**
	 * 回调接口
	 */
	GameCallback callback;
	
	/**
	 * Context
	 */
	Context context;
	
	/**
	 * 支付signSessionId
	 */
	String checkToken;
	
	/**
	 * 接收Callback
	 */
	com.melvator.boxgame.aidl.IReportCallback.Stub remoteCallback = new RemoteCallback(this);
	
	/**
	 * Service Connection
	 */
	ServiceConnection connection = new OrderServiceConnection(this);
	
	/**
	 * Handler
	 */
	final Handler handler = new Handler();
	
	/**
	 * 设备ID
	 */
	public String deviceId = "";
	
	/**
	 * 验签
	 */
	public String packageName = "";
	
	/**
	 * 有效的游戏ID
	 */
	public String gameId = "";
	
	/**
	 * 盒子用户ID
	 */
	String buId;
	
	/**
	 * 盒子游戏通行证
	 */
	String mcboxKey;
	
	/**
	 * 用户额外自定义信息
	 */
	String extraParam;
	
	/**
	 * 静态实例
	 */
	private static BoxGameManager instance;
	
	/**
	 * 提供一个公共的获得实例的方法
	 */
	public static BoxGameManager getInstance() {
		// The instance is created lazily on the first call and returned on every later call, so
		// CallbackHandler and the runnables all read the same fields.
		if (instance == null) {
			instance = new BoxGameManager();
		}
		return instance;
	}
	
	/**
	 * 绑定Service
	 */
	final void bindOrderService() {
        // The explicit component targets the box's order service directly. context must already be
        // set by init. The binding goes through the application context, and the result arrives
        // later in OrderServiceConnection.
        Intent intent = new Intent();
        intent.setClassName("com.melvator.boxgame",
                "com.melvator.boxgame.service.OrderInfoService");
        context.getApplicationContext().bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 启动支付服务
	 */
	private void startOrderService() {
        Intent intent = new Intent();
        intent.setClassName("com.melvator.boxgame",
                "com.melvator.boxgame.service.OrderInfoService");
		// A SecurityException from startService is only logged, so init carries on without the
		// service.
		try {
			context.getApplicationContext().startService(intent);
		} catch (SecurityException e) {
			Log.e("IOrderInfoService", e.toString());
		}
	}

    /**
     * 开盒接口
     * @param context
     */
	public void openPayActivity(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.melvator.boxgame", "com.melvator.boxgame.activitys.HbPayActivity")); 
		// Any failure to launch is swallowed, including a missing box app, so callers get no
		// signal from this call.
		try {
			context.startActivity(intent); 
		} catch (Exception e) {
			//不支持盒子游戏
		}
	}
	
	/**
	 * 盒子插件初始化
	 */
    public void init(Context context, Game game) {
    	// init must run before checkPlugin, sendOrder, startGame and reportEvent, because they
    	// read context and game.
    	this.context = context;
    	this.game = game;
    	this.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    	//启动盒子及盒子service服务
    	openPayActivity(context);
    	// This only starts the service. Binding happens later, from UpdateCheckHandler after
    	// checkPlugin.
    	startOrderService();
	}
    
    /**
     * 请求游戏订单
     * @param game
     * @param checkToken
     * @param callback
     */
    public void sendOrder(Game game, String checkToken, com.melvator.boxgame.aidl.IUserCallback callback) {
    	// The order is sent only when the service is bound and a callback is given. The user
    	// callback is registered before requestOrder. checkToken and game are stored only after
    	// both remote calls return, and switchLogin later reuses checkToken.
    	if (service != null && callback != null) {
    		try {
				service.setUserCallback(callback);
	    		service.requestOrder(game, checkToken, packageName);
	    		this.checkToken = checkToken;
	    		this.game = game;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
        // When the service is unbound and checkPlugin has stored a GameCallback, the box is
        // relaunched and the service is restarted and rebound. This order is not resent, so the
        // caller must call sendOrder again after onServiceStatus(true).
        if (service == null && this.callback != null) {
        	//重新启动盒子并绑定service
        	openPayActivity(context);
        	startOrderService();
        	bindOrderService();
        }
    }
	
    /**
     * 检查盒子插件
     * 
     * @param callback
     */
    public void checkPlugin(final GameCallback callback) {
    	// The callback is kept for the dialog buttons and for status reports from
    	// OrderServiceConnection.
    	this.callback = callback;
        // A version code of 0 leads to the install path: a dialog if BoxGame.apk is in assets,
        // otherwise a toast. Negative values match neither branch and do nothing.
        int vc = AppUtils.getVersionCode(context, "com.melvator.boxgame");
        if (vc == 0) {
        	if (!AppUtils.hasAsset(context, "BoxGame.apk")) {
        		Toast.makeText(context, "未检测到盒子游戏插件", Toast.LENGTH_LONG).show();
        	} else {
        		ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(context);
        		dialog.setMessage("检测到尚未安装盒子游戏插件！");
        		dialog.setPositiveButton("安装", new InstallClickListener(this));
        		dialog.setNegativeButton("退出游戏", new CancelClickListener(this));
            	dialog.build().show();
        	}
        } else if (vc > 0) {
            // An installed plugin is checked for updates before the service is bound.
            checkUpdate(vc);
        }
	}

    /**
     * 写入当前游戏对象
     * @param command
     */
    public void sendCommand(String command) {
    	// game must already be set by init, or this throws a NullPointerException.
    	game.setUserToken(command);
    }
    
    /**
     * 切换登录帐号
     */
    public void switchLogin(String buId, String mcboxKey) {
    	// Does nothing before init. The new account is written into the Game, which is then passed
    	// to the box's switch-login screen. FLAG_ACTIVITY_NEW_TASK lets the screen start from a
    	// non-Activity Context.
    	if (game != null && context != null) {
    		game.setUserId(buId);
    		game.setUserToken(mcboxKey);
    		Intent intent = new Intent();
    		intent.setComponent(new ComponentName("com.melvator.boxgame", "com.melvator.boxgame.activitys.SwitchLoginActivity")); 
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.putExtra("intent_param_game_key", game);
    		// Optional extras are added only when non-empty. For example, checkToken is absent
    		// until a sendOrder call has gone through.
    		if (checkToken != null && checkToken.length() > 0) {
    			intent.putExtra("intent_param_check_token", checkToken);
    		}
    		if (packageName != null && packageName.length() > 0) {
    			intent.putExtra("intent_param_check_token_package_name", packageName);
    		}
    		context.startActivity(intent);
    	}
    }
	
	/**
	 * 心跳处理
	 */
	private Runnable heartbeat;
	
	/**
	 * 游戏Session
	 */
	String sessionId;
	
	/**
	 * 游戏启动时间
	 */
	long startTime;
	
    /**
     * 启动游戏心跳
     */
    private void startHeartbeat() {
    	// Call endGame before the next startGame, because heartbeat holds only the latest runnable
    	// and stopHeartbeat removes only that one. The first beat comes after 60,000 ms.
    	heartbeat = new HeartbeatRunnable(this);
    	handler.postDelayed(heartbeat, 60 * 1000);
    }
    
    /**
     * 结束游戏心跳
     */
    private void stopHeartbeat() {
    	if (heartbeat != null) {
    		// HeartbeatRunnable reposts itself each time it runs, so removing its pending post
    		// ends the loop.
    		handler.removeCallbacks(heartbeat);
    	}
    }
    
    /**
     * 开始游戏
     */
    public void startGame() {
    	// Each session gets a fresh id and start time. Heartbeats and endGame measure from
    	// startTime, so endGame called 90,000 ms later reports 90000.
    	sessionId = UUID.randomUUID().toString();
    	startTime = System.currentTimeMillis();
    	ReportUtil.reportStartup(game.getGameKey(), sessionId, deviceId, buId, extraParam, this.packageName);
    	//心跳上报
    	startHeartbeat();
    	//游戏启动上报
    	ReportUtil.reportEvent("start_game", "打开游戏事件", game.getGameKey(), sessionId, deviceId, buId, extraParam, this.packageName);
    }
    
    /**
     * 用户自定义信息
     */
    public void setExtraParam(String extraParam) {
    	this.extraParam = extraParam;
    }
    
    /**
     * 上报事件
     * 
     * @param eventName
     * @param eventDesc
     */
    public void reportEvent(String eventName, String eventDesc) {
    	// The current sessionId is used, which is null before the first startGame.
    	ReportUtil.reportEvent(eventName, eventDesc, game.getGameKey(), sessionId, deviceId, buId, extraParam, this.packageName);
    }
    
    /**
     * 结束游戏 
     */
    public void endGame() {
    	long time = System.currentTimeMillis() - startTime;
    	ReportUtil.reportEndup(game.getGameKey(), sessionId, deviceId, buId, extraParam, this.packageName, time);
    	//心跳暂停
    	stopHeartbeat();
    	// Clearing updateTask lets a later update check start a new download.
    	updateTask = null;
    }
    
    /**
     * 设置验签包名，为空时使用盒子包名
     */
    public void setPackageName(String packageName) {
    	// Null or blank input, such as "  ", falls back to the box package name. packageName goes
    	// to requestOrder, switchLogin and every report.
    	if (packageName != null && packageName.trim().length() != 0) {
    		this.packageName = packageName;
    	} else {
    		this.packageName = "com.melvator.boxgame";
    	}
    }
    
    /**
     * CallbackHandler calls this on login with the values pushed by the box. mcboxKey may be
     * empty.
     */
    void setUser(String buId, String mcboxKey) {
    	this.buId = buId;
    	this.mcboxKey = mcboxKey;
    }

	/**
	 * Logout sets both fields to empty strings, not null, so later reports send empty values.
	 */
	void clearUser() {
    	this.buId = "";
    	this.mcboxKey = "";
    }
    
    /**
     * 检查盒子插件更新
     */
    private void checkUpdate(int curVersion) {
    	// The installed version code is sent to the update API, and UpdateCheckHandler handles the
    	// reply.
    	RequestParams params = new RequestParams();
    	params.put("version", curVersion);
        UnionApi.updatePlugin(params, new UpdateCheckHandler(this));
    }
    
    /**
     * 下载任务
     */
    DownloadTask updateTask;
    
    /**
     * 下载回调
     */
    DownloadListener downloadCallback = new DownloadCallback(this);
    
}
