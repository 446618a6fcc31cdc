/*
 * Runs an on-off vibration pattern for a bounded time while keeping the screen awake, either once
 * or again at a fixed interval. vibrate() first calls the static stop(). Then, by the frequency in
 * VibrateParams, it calls shake() once or starts a TimmerShakeHandler that calls shake() every
 * interval. The stop Timer and the handler live in static fields, so stop(Context) reaches the
 * latest schedule started by any instance.
 */
package com.welravia.SmsHelper.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class VibratorManager {
	
	/**
	 * Timer of the latest shake(); read and written under the VibratorManager class lock so a stop
	 * task can tell whether it is still current.
	 */
	private static Timer timer; //持续震动timer
	private Context context;
	private VibrateParams param;
	/**
	 * Static so the static stop() can end a repeating schedule started by any instance.
	 */
	private static TimmerShakeHandler timmerShakeHandler; //定时震动handler
	
	public VibratorManager(Context context, VibrateParams param) {
		System.out.println("构造context=="+context);
		this.context = context;
		this.param = param;
	}
	
	/** 
	 * 用于停止震动器震动
	 * @param context 
	 */
    public static void stop(Context context) 
    {  
    	// Cancels the running vibration, then the pending stop timer and the repeating handler;
    	// both helpers check for null, so calling this with nothing scheduled is harmless.
    	System.out.println("停止context=="+context);
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("关闭震动器");
        vib.cancel();
        stopShakeTimer();
        stopTimerHandler();
    } 
	
	public void vibrate() {
		System.out.println("vibrate ...");
		// Clearing any earlier vibration first keeps two schedules from overlapping.
		stop(context);
		switch (param.getFrequency()) {
		case VibrateParams.Frequency.ONE_TIME:
			shake(context, param.getDuration());
			break;
		case VibrateParams.Frequency.LAST_ONLY_1_MINUTE:
			// This mode ignores the configured duration and shakes for a fixed 60000 ms.
			shake(context, 60000);
			break;
		case VibrateParams.Frequency.PER_1_MINUTE:
			// Shakes for the configured duration, then again every 60000 ms (300000 ms below)
			// until stop().
			timmerShakeHandler = new TimmerShakeHandler(param.getDuration(), 60000);
			timmerShakeHandler.start();
			break;
		case VibrateParams.Frequency.PER_5_MINUTE:
			timmerShakeHandler = new TimmerShakeHandler(param.getDuration(), 300000);
			timmerShakeHandler.start();
			break;
		default:
			break;
		}
	}
	
	private void shake(Context context, long duration) {
		// 初始化震动器
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
        
        // 初始化电源管理器
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        System.out.println("pm.isScreenOn()====="+pm.isScreenOn());
        // The screen is kept bright for the shake plus 5000 ms; a 3000 ms ring gives an 8000 ms
        // wake lock.
        wakeLock(context, duration+ALARM_WAKE_LOCK_DURATION);
        
        // 震动模式:立即震动1秒,静止1秒,震动1秒,从下标2开始循环
        System.out.println("震动持续时间："+duration);
        // With repeat index 2 the pattern waits 0, vibrates 1000 ms, pauses 1000 ms, vibrates 1000
        // ms, then loops from the pause: 1 s on and 1 s off until cancelled.
        long [] l= {0,1000,1000,1000};
        // Starting the vibration and publishing the new timer under one lock keeps a stop task
        // from seeing the vibrator and timer out of step.
        synchronized (VibratorManager.class) {
            vib.vibrate(l, 2);
            timer = new Timer();
        }
        System.out.println("启动timer:"+timer);
        // After duration ms the task cancels the vibrator, unless a newer shake has replaced timer
        // meanwhile.
        timer.schedule(new StopShakeTimerTask(timer), duration);
	}
	
	private static void stopShakeTimer() {
		if (timer != null) {
			System.out.println("关闭timer:"+timer);
			timer.cancel();
		}
	}
	
	private static void stopTimerHandler() {
		if(timmerShakeHandler != null) {
			System.out.println("关闭timerHandler:"+timmerShakeHandler);
			timmerShakeHandler.stop();
		}
	}
	
	//停止震动TimerTask
    class StopShakeTimerTask extends TimerTask {  
        private final Timer ownTimer;
        StopShakeTimerTask(Timer ownTimer) {
            this.ownTimer = ownTimer;
        }
        public void run() {
        	// Cancelling its own timer ends that timer's thread, whether or not this task is still
        	// current.
        	ownTimer.cancel();
        	synchronized (VibratorManager.class) {
        		// A task from an older shake must not stop a vibration started by a newer one.
        		if (timer != ownTimer) {
        			return;
        		}
        		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        		System.out.println("关闭震动");
        		vib.cancel();
        	}
        }  
    }
	
	private final static int ALARM_WAKE_LOCK_DURATION = 5*1000;
	private void wakeLock(Context context, long duration) {
		System.out.println("wake Lock ...");
		//点亮屏幕
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the timed acquire releases the
        // lock by itself.
        int permLevel = PowerManager.ACQUIRE_CAUSES_WAKEUP; 
        PowerManager.WakeLock wakeLock = pm.newWakeLock(permLevel|PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WAKE_LOCK_TAG");
        wakeLock.acquire(duration);
	}
	private void openLock() {
		System.out.println("open Lock ...");
		KeyguardManager km=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl=km.newKeyguardLock("OPEN_LOCK_TAG");
		kl.disableKeyguard();
	}
	private void closeLock() {
		System.out.println("close Lock ...");
		KeyguardManager km=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl=km.newKeyguardLock("OPEN_LOCK_TAG");
		kl.reenableKeyguard();
	}
	
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so the repeating
	 * modes must be started on a thread that has one.
	 */
	class TimmerShakeHandler extends Handler {
		private long duration; //每次震动持续的时间
		private long interval; //间隔时间
		private boolean runing = false;
		private Runnable runnable = null;
		
		public TimmerShakeHandler(long duration, long interval) {
			this.duration = duration;
			this.interval = interval;
		}
		public void start() {
			// The runing flag makes start idempotent and lets a task already executing see stop().
			if(!runing) {
				runnable = new TimmerShakeTask();
				runing = true;
				post(runnable);
			}
		}
		public void stop() {
			if(runing) {
				runing = false;
				System.out.println("移除runable:"+runnable);
				// Removing the callback drops the next pending post; the cleared flag stops a run
				// already executing from posting again.
				removeCallbacks(runnable);
			}
		}
		
		//计时器震动任务
		class TimmerShakeTask implements Runnable {
			public void run() {
				System.out.println("shake...");
				System.out.println("shake runnable:"+this);
				// Each run shakes at once and reposts itself, so the first shake comes on start
				// and later ones every interval ms.
				if(runing) {
					shake(context, duration);
					System.out.println("still runing");
					postDelayed(this, interval);
				}
			}
		}
	}
	
	
	public static class VibrateParams {
		private String tipMsg;
		private int frequency;
		private long duration;
		private static final long DEFAULT_SHAKE_DERATION = 5000;
		public VibrateParams() {
			super();
			// Duration is 5000 ms unless setDuration is called; frequency starts at 0, which is
			// ONE_TIME.
			this.duration = VibrateParams.DEFAULT_SHAKE_DERATION;
		}
		public String getTipMsg() {
			return tipMsg;
		}
		
		public void setTipMsg(String tipMsg) {
			this.tipMsg = tipMsg;
		}
		public int getFrequency() {
			return frequency;
		}
		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}
		public long getDuration() {
			return duration;
		}
		public void setDuration(long duration) {
			this.duration = duration;
		}
		
		/**
		 * Integer codes compared in vibrate(); because ONE_TIME is 0, an unset frequency means a
		 * single shake.
		 */
		public class Frequency {
			/**
			 * 一次
			 */
			public static final int ONE_TIME = 0;
			/**
			 * 每分钟
			 */
			public static final int PER_1_MINUTE = 2;
			/**
			 * 持续1分钟
			 */
			public static final int LAST_ONLY_1_MINUTE = 1;
			
			/**
			 * 每5分钟
			 */
			public static final int PER_5_MINUTE = 3;
			
			public static final long INTERVAL_1_MINUTE = 60*1000;
			public static final long INTERVAL_5_MINUTE = 5*60*1000;
		}
		
	}
}
