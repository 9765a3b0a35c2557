/*
 * Static logging front end that writes each message to Android Log as "thread|class tag|message",
 * using the app name from initialize as the Log tag. When initialize was given useCrashlytics
 * true, the same text with a one-letter level prefix is also sent to Crashlytics.log. The
 * overloads that take a Throwable pass it only to Log, not to Crashlytics. Until initialize runs,
 * the tag is null and Crashlytics copying stays off.
 */
package com.syrero.android.logger;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {
	private static String sAppName = null; // All levels use this as tag
	//Message formats
	private static final String sMsgFormat = "%s|%s|%s"; //<Thread Name>|<Class tag>|<Message>
	private static final String sCrashlyticsLogFormat = "%s|%s|%s|%s"; //<log_level>|<Thread Name>|<Class tag>|<Message>
	/**
	 * Defaults to false, so nothing reaches Crashlytics until initialize turns it on.
	 */
	private static boolean sUseCrashlytics;

	/**
	 * Initialize Logging utility for application
	 * @param appName identifier of application for which logging takes place.
	 * @param useCrashlytics if true all logs will be logged onto crashlytics as well.
	 */
	public static final void initialize(String appName, boolean useCrashlytics){
		// A later call replaces both the tag and the Crashlytics switch for every logging call
		// that follows.
		sAppName = appName;
		sUseCrashlytics = useCrashlytics;
	}
	/*
	 * DEBUG 
	 */
	public static final void d(String classtag, String message, Throwable t){
		// From thread "main" with tag "Adapter" and message "hi", this writes "main|Adapter|hi".
		Log.d(sAppName, String.format(sMsgFormat, Thread.currentThread().getName(),classtag,message), t);
		if(sUseCrashlytics){
			// The same call would send "D|main|Adapter|hi"; the throwable is not part of this
			// line.
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "D", Thread.currentThread().getName(),classtag,message));
		}
	}
	public static final void d(String classtag, String message){
		Log.d(sAppName, String.format(sMsgFormat, Thread.currentThread().getName(),classtag,message));
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "D", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	/*
	 * VERBOSE
	 */
	public static final void v(String classtag, String message, Throwable t){
		// Verbose, info, warn and error below repeat the debug pattern, differing only in the Log
		// method and the letter sent to Crashlytics.
		Log.v(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message), t);
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "V", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	public static final void v(String classtag, String message){ 
		Log.v(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message));
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "V", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	/*
	 * INFO
	 */
	public static final void i(String classtag, String message, Throwable t){
		Log.i(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message), t);
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "I", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	public static final void i(String classtag, String message){
		Log.i(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message));
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "I", Thread.currentThread().getName(),classtag,message));
		}
	}
	/*
	 * WARN
	 */
	public static final void w(String classtag, String message, Throwable t){
		Log.w(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message), t);
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "W", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	public static final void w(String classtag, String message){
		Log.w(sAppName, String.format(sMsgFormat, Thread.currentThread().getName(),classtag,message));
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "W", Thread.currentThread().getName(),classtag,message));
		}
	}
	/*
	 * ERROR
	 */
	public static final void e(String classtag, String message, Throwable t){
		Log.e(sAppName, String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message), t);
		if(sUseCrashlytics){
			// Even for errors, Crashlytics gets only a log line, so the stack trace appears in Log
			// output alone.
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "E", Thread.currentThread().getName(),classtag,message));
		}
	}
	
	public static final void e(String classtag, String message){
		Log.e(sAppName,  String.format(sMsgFormat,Thread.currentThread().getName(), classtag, message));
		if(sUseCrashlytics){
			Crashlytics.log(String.format(sCrashlyticsLogFormat, "E", Thread.currentThread().getName(),classtag,message));
		}
	}
}
