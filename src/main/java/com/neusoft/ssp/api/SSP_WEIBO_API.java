/*
 * Connects a Weibo service to the SSP protocol layer through a single shared instance.
 * onRecvRequest decodes each incoming request, wraps its function name and flow id in a Hashtable,
 * and calls the matching method of the registered WEIBO_RequestListener with that table. Answers
 * go out through the reply methods, which receive the same table back as an Object and read the
 * flow id from it to tag the response. Each reply encodes its values with an SSPProtocol format
 * string, where s is a String, i an Integer and v an array handle built with
 * sspDataNewArrayType_x64. It then serializes the value with getStr_x64, wraps the text with
 * DataParser.createData and passes the message to the inherited replay. Inner data classes hold
 * the statuses, users and comments that the reply methods flatten, and private helpers turn
 * picture ids into URLs and downloaded images into Base64 text.
 */
package com.neusoft.ssp.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * WeiBo API
 */
public class SSP_WEIBO_API extends SSP_API
{

	/**
	 * Assigned only by setListener. While it is null, onRecvRequest drops every request before
	 * building any caller info, so no listener method runs and no reply is produced.
	 */
	private WEIBO_RequestListener weibo_listener;

	/**
	 * App id given to the SSP_API constructor and written into every outgoing message built by the
	 * reply methods.
	 */
	private static final String WEIBO_APP_ID = "WeiBo";

	/**
	 * Each function name below is used as the function id of its reply message. All of them except
	 * FUNC_DESTROY_STATUSES are also matched against funcID in onRecvRequest, so a request and its
	 * answer share one constant.
	 */
	private static final String FUNC_WAKE_UP = "wb_weakup";

	private static final String FUNC_WB_EXIT = "wb_exit";

	private static final String FUNC_AUTHORIZE = "authorize";

	private static final String FUNC_PUBLIC_STATUSES = "public_statuses";

	private static final String FUNC_FRIENDS_STATUSES = "friends_statuses";

	private static final String FUNC_NEARBY_STATUSES = "nearby_statuses";

	private static final String FUNC_REPOST_STATUSES = "repost_statuses";

	private static final String FUNC_COMMENTS_STATUSES = "comments_statuses";

	private static final String FUNC_BATCH_STATUSES = "batch_statuses";

	private static final String FUNC_FAVORITES = "favorites";

	private static final String FUNC_FRIENDS = "friends";

	private static final String FUNC_FOLLOWERS = "followers";

	private static final String FUNC_USER = "user";

	private static final String FUNC_FAVORITES_STATUSES = "favorites_statuses";

	private static final String FUNC_DESTROY_FAVORITES = "destroy_favorites";

	private static final String FUNC_DESTROY_BATCH_FAVORITES = "destroy_batch_favorites";

	private static final String FUNC_DESTROY_STATUSES = "destroy_statuses";

	private static final String FUNC_MENTIONS = "mentions";

	private static final String FUNC_STATUS_IMAGE = "status_image";

	private static final String FUNC_USER_IMAGE = "user_image";

	private static final String FUNC_USER_TIMELINE = "user_timeline";

	/**
	 * Constructor of SSP_WEIBO_API
	 * 
	 * @param appName
	 */
	private SSP_WEIBO_API(String appName)
	{
		// Private so that the only instance is the one created in APIHandler.
		super(appName);
	}

	/**
	 * @return Singleton
	 */
	public static SSP_WEIBO_API getInstance()
	{
		// Returns the object created by APIHandler's static initializer. The JVM runs that
		// initializer once, on first access, so construction is lazy and every call returns the
		// same object.
		return APIHandler.api;
	}

	/**
	 * Holder class whose static field is initialized the first time getInstance reads it, not when
	 * SSP_WEIBO_API itself is loaded.
	 */
	private static class APIHandler
	{
		private static SSP_WEIBO_API api = new SSP_WEIBO_API(WEIBO_APP_ID);
	}

	/**
	 * @see WEIBO_RequestListener
	 * @param listener
	 */
	public void setListener(WEIBO_RequestListener listener)
	{
		// Replaces any earlier listener. Passing null makes onRecvRequest ignore all later
		// requests until a listener is set again.
		this.weibo_listener = listener;
	}

	/**
	 * Receive Request
	 */
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] args)
	{
		
		
		// Dumps the argument count and every raw argument for tracing before any dispatch happens.
		Log.e("xy", "ccccc->datas:"+args.length);
		
		for(int i=0;i<args.length;i++)
		{
			Log.e("xy", "ccccc->datas:"+i+":"+args[i]);
		}
		
		Log.i("xy", "appID:" + appID);
		Log.e("xy", "recvi.....funcID:" + funcID);
		Log.i("xy", "weibo_listener:" + weibo_listener);
		
		// Without a listener, an app id or a function id there is nothing to dispatch to, so the
		// request is dropped and no reply is sent.
		if (weibo_listener == null || appID == null || funcID == null) return;// 检测三空

		Log.e("xy", "if...............");
		// callerInfo is the token handed to the listener. Every reply method casts its Object
		// argument back to this Hashtable, and most read flowID from it, so a listener must pass
		// it on unchanged. The null check above also keeps Hashtable.put, which rejects null
		// values, from throwing on funcID.
		Hashtable<String, Object> callerInfo = new Hashtable<String, Object>();
		callerInfo.put("funcID", funcID);
		callerInfo.put("flowID", flowID);
		
		
		SSPProtocol mInstance = SSPProtocol.getInstance();

		// Wake-up, authorize and exit carry no payload and go straight to the listener. Every
		// other branch first decodes args[0].
		if (funcID.equals(FUNC_WAKE_UP))
		{
			weibo_listener.notifyWakeup(callerInfo);
		}
		else if (funcID.equals(FUNC_AUTHORIZE))
		{
			weibo_listener.notifyAuthorize(callerInfo);
		}

		else if (funcID.equals(FUNC_BATCH_STATUSES))
		{
			// Each payload branch decodes only args[0], using a format whose letters give the
			// types in order. It calls the listener only when every decoded value has the expected
			// type. On a mismatch the request is dropped silently. For example "(sii)" must yield
			// a String id followed by two Integers.
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof String && obj2 instanceof Integer && obj3 instanceof Integer)
				{
					String idStr = (String) obj1;
					int favSouce = (Integer) obj2;
					int isMore = (Integer) obj3;
					Log.e("wbtrace", "notifybatch_statuses...start");
					// The listener answers through replyBatch_statuses.
					weibo_listener.notifybatch_statuses(callerInfo, idStr, favSouce, isMore);
					Log.e("wbtrace", "notifybatch_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_COMMENTS_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// "(sssi)" decodes since id, max id and status id as Strings, followed by an int
				// more-flag. The same layout is used below for the user timeline and repost
				// requests.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sssi)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				Object obj4 = objs[3];
				if (obj1 instanceof String && obj2 instanceof String && obj3 instanceof String && obj4 instanceof Integer)
				{
					String sinceID = (String) obj1;
					String maxID = (String) obj2;
					String statusID = (String) obj3;
					int isMore = (Integer) obj4;
					Log.e("wbtrace", "notifycomments_statuses...start");
					// The listener answers through replyComments_statuses.
					weibo_listener.notifycomments_statuses(callerInfo, sinceID, maxID, statusID, isMore);
					Log.e("wbtrace", "notifycomments_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_USER_TIMELINE))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sssi)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				Object obj4 = objs[3];
				if (obj1 instanceof String && obj2 instanceof String && obj3 instanceof String && obj4 instanceof Integer)
				{
					String sinceID = (String) obj1;
					String maxID = (String) obj2;
					String uid = (String) obj3;
					int isMore = (Integer) obj4;
					Log.v("wbtrace", "notifycomments_statuses...start");
					// The third string is a user id here, not a status id. The listener answers
					// through replyuser_timeline.
					weibo_listener.notifyuesr_timeline(callerInfo, sinceID, maxID, uid, isMore);
					Log.v("wbtrace", "notifycomments_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_DESTROY_BATCH_FAVORITES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// A single value uses the bare letter with no parentheses, the same shape
				// makeFormat returns for a count of one.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "s");
				Object obj1 = objs[0];
				if (obj1 instanceof String)
				{
					String favID = (String) obj1;
					Log.v("wbtrace", "notifydestroy_batch_favorites...start");
					weibo_listener.notifydestroy_batch_favorites(callerInfo, favID);
					Log.v("wbtrace", "notifydestroy_batch_favorites...end");
				}
			}
		}
		else if (funcID.equals(FUNC_DESTROY_FAVORITES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "s");
				Object obj1 = objs[0];
				if (obj1 instanceof String)
				{
					String idStr = (String) obj1;
					Log.v("wbtrace", "notifydestroy_favorites...start");
					weibo_listener.notifydestroy_favorites(callerInfo, idStr);
					Log.v("wbtrace", "notifydestroy_favorites...end");
				}
			}
		}
		else if (funcID.equals(FUNC_FAVORITES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "s");
				Object obj1 = objs[0];
				if (obj1 instanceof String)
				{
					String idStr = (String) obj1;
					Log.v("wbtrace", "notifyfavorites...start");
					weibo_listener.notifyfavorites(callerInfo, idStr);
					Log.v("wbtrace", "notifyfavorites...end");
				}
			}
		}
		else if (funcID.equals(FUNC_FAVORITES_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// Two ints: a source selector and a more-flag, passed to the listener in decoded
				// order.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				if (obj1 instanceof Integer && obj2 instanceof Integer)
				{
					int favSouce = (Integer) obj1;
					int isMore = (Integer) obj2;
					Log.v("wbtrace", "notifyfavorites_statuses...start");
					weibo_listener.notifyfavorites_statuses(callerInfo, favSouce, isMore);
					Log.v("wbtrace", "notifyfavorites_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_FOLLOWERS))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// The followers and friends requests share the "(sii)" layout: a user id, a user
				// source and a more-flag.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof String && obj2 instanceof Integer && obj3 instanceof Integer)
				{
					String uid = (String) obj1;
					int userSource = (Integer) obj2;
					int isMore = (Integer) obj3;
					Log.v("wbtrace", "notifyfollowers...start");
					weibo_listener.notifyfollowers(callerInfo, uid, userSource, isMore);
					Log.v("wbtrace", "notifyfollowers...end");
				}
			}
		}
		else if (funcID.equals(FUNC_FRIENDS))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof String && obj2 instanceof Integer && obj3 instanceof Integer)
				{
					String uid = (String) obj1;
					int userSource = (Integer) obj2;
					int isMore = (Integer) obj3;
					Log.v("wbtrace", "notifyfriends...start");
					weibo_listener.notifyfriends(callerInfo, uid, userSource, isMore);
					Log.v("wbtrace", "notifyfriends...end");
				}
			}
		}
		else if (funcID.equals(FUNC_FRIENDS_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// "(ssi)" carries a since id, a max id and a more-flag. The mentions request below
				// uses the same layout.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ssi)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof String && obj2 instanceof String && obj3 instanceof Integer)
				{
					String sinceID = (String) obj1;
					String maxID = (String) obj2;
					int isMore = (Integer) obj3;
					Log.v("wbtrace", "notifyfriends_statuses...start");
					weibo_listener.notifyfriends_statuses(callerInfo, sinceID, maxID, isMore);
					Log.v("wbtrace", "notifyfriends_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_MENTIONS))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ssi)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof String && obj2 instanceof String && obj3 instanceof Integer)
				{
					String sinceID = (String) obj1;
					String maxID = (String) obj2;
					int isMore = (Integer) obj3;
					Log.v("wbtrace", "notifymentions...start");
					weibo_listener.notifymentions(callerInfo, sinceID, maxID, isMore);
					Log.v("wbtrace", "notifymentions...end");
				}
			}
		}
		else if (funcID.equals(FUNC_NEARBY_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// Three ints, passed to the listener in the order they are decoded.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(iii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				if (obj1 instanceof Integer && obj2 instanceof Integer && obj3 instanceof Integer)
				{
					int lDis = (Integer) obj1;
					int funSource = (Integer) obj2;
					int dataUse = (Integer) obj3;
					Log.v("wbtrace", "notifynearby_statuses...start");
					weibo_listener.notifynearby_statuses(callerInfo, lDis, funSource, dataUse);
					Log.v("wbtrace", "notifynearby_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_PUBLIC_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// Two ints. The listener answers through replyPublic_statuses.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ii)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				if (obj1 instanceof Integer && obj2 instanceof Integer)
				{
					int favSource = (Integer) obj1;
					int dataUse = (Integer) obj2;
					Log.v("wbtrace", "notifypublic_statuses...start");
					weibo_listener.notifypublic_statuses(callerInfo, favSource, dataUse);
					Log.v("wbtrace", "notifypublic_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_REPOST_STATUSES))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(sssi)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Object obj3 = objs[2];
				Object obj4 = objs[3];
				if (obj1 instanceof String && obj2 instanceof String && obj3 instanceof String && obj4 instanceof Integer)
				{
					String sinceID = (String) obj1;
					String maxID = (String) obj2;
					String statusID = (String) obj3;
					int isMore = (Integer) obj4;
					Log.v("wbtrace", "notifyrepost_statuses...start");
					weibo_listener.notifyrepost_statuses(callerInfo, sinceID, maxID, statusID, isMore);
					Log.v("wbtrace", "notifyrepost_statuses...end");
				}
			}
		}
		else if (funcID.equals(FUNC_STATUS_IMAGE))
		{
			if (args != null)
			{
				String dataStr = args[0];
				// Both values are Strings, including the large-image flag, which the listener
				// receives as text.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ss)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				if (obj1 instanceof String && obj2 instanceof String)
				{
					String imageID = (String) obj1;
					String isLarge = (String) obj2;
					Log.v("wbtrace", "notifystatus_image...start");
					weibo_listener.notifystatus_image(callerInfo, imageID, isLarge);
					Log.v("wbtrace", "notifystatus_image...end");
				}
			}
		}
		else if (funcID.equals(FUNC_USER))
		{
			if (args != null)
			{
				String dataStr = args[0];
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "s");
				Object obj1 = objs[0];
				if (obj1 instanceof String)
				{
					String uid = (String) obj1;
					Log.v("wbtrace", "notifyuser...start");
					weibo_listener.notifyuser(callerInfo, uid);
					Log.v("wbtrace", "notifyuser...end");
				}
			}
		}
		else if (funcID.equals(FUNC_USER_IMAGE))
		{
			Log.e("wbtrace", "-------------------------490");
			if (args != null)
			{
				String dataStr = args[0];
				// Decodes a user id and a size flag, both expected as Strings.
				Object[] objs = mInstance.sspDataGetBaseType_x64(dataStr, "(ss)");
				Object obj1 = objs[0];
				Object obj2 = objs[1];
				Log.e("wbtrace", "----------------------obj obj1" + obj1 + " " + obj2);
				// Only the first decoded value is type-checked here. The second is cast to String
				// as it is, so a null second value reaches the listener as null.
				if (obj1 instanceof String)
				{
					String uid = (String) obj1;
					String isLarge = (String) obj2;
					Log.v("wbtrace", "notifyuser_image...start");
					weibo_listener.notifyuser_image(callerInfo, uid, isLarge);
					Log.v("wbtrace", "notifyuser_image...end");
				}
			}
		}
		else if (funcID.equals(FUNC_WB_EXIT))
		{
			// Exit carries no payload. The listener answers through replyExit.
			weibo_listener.notifyWb_exit(callerInfo);
		}
	}

	/**
	 * Builds one protocol value from a format and matching arguments, then serializes it to text.
	 * It is used by the replies whose payload is a single flat value or tuple. For example, ("i",
	 * 1) encodes a lone integer result, and ("(is)", 1, token) encodes an int followed by a
	 * string.
	 */
	private String getProtocolStr(String format, Object... objs)
	{
		SSPProtocol mInStance = SSPProtocol.getInstance();
		return mInStance.getStr_x64(mInStance.sspDataNewBaseType_x64(format, objs));
	}

	/**
	 * Only checks that obj is non-null and never reads callerInfo from it. It sends flow id 0 with
	 * an empty argument array.
	 */
	public void replyWakeup(Object obj)
	{
		if (obj != null)
		{
			Log.v("weibo", "replyWakeUp start");
			replay(DataParser.createData(0, WEIBO_APP_ID, FUNC_WAKE_UP, new String[0]));
			Log.v("weibo", "replyWakeUp end");
		}
	}

	/**
	 * Echoes the request's flow id and sends the authorize result and token as an (is) tuple. obj
	 * must be the callerInfo Hashtable from onRecvRequest, or the cast fails.
	 */
	public void replyAuthorize(Object obj, int authorize, String token)
	{
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_AUTHORIZE,
					new String[]{getProtocolStr("(is)", authorize, token)});
			Log.e("weibo", "replyAuthorize");
			replay(retValue);
		}
	}

	/**
	 * Builds the same per-status 20-field tuple as getTweeterOneHandle, but inline. Unlike the
	 * list replies that delegate to that method, a null list here returns without sending
	 * anything.
	 */
	public void replyPublic_statuses(Object obj, int next_time, int subscribe_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyPublic_statuses start");
		if (obj == null || tweeter == null) return;

		@SuppressWarnings("unchecked")
		Hashtable<String, Object> table = (Hashtable<String, Object>) obj;
		int flowID = (Integer) table.get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		Handle_x64 arrayHandle = mInstance.sspDataNewArrayType_x64();

		int size = tweeter.size();
		String created_at;
		String id;
		String text;
		String source;
		int favorited;
		int reposts_count;
		int comments_count;
		ArrayList<PicUrls> picUrls;
		// The retweet variables live outside the loop. The else branch below resets them for each
		// status without a retweet, so values from an earlier status are never sent again.
		int pic_count = 0;
		String re_screen_name = null;
		String re_text = null;
		ArrayList<PicUrls> re_picUrls = null;
		int re_pic_count = 0;

		// 头像相关
		String uid;
		String screen_name;
		String description;
		String profile_image_url;
		int statuses_count;
		int friends_count;
		int followers_count;

		Handle_x64 handlepic = null;
		Handle_x64 ser_handlepic = null;
		for (int i = 0; i < size; i++)
		{
			// created_at is converted by TimeFormatUtil.getInterval before sending, and the raw
			// value is not sent.
			created_at = TimeFormatUtil.getInterval(tweeter.get(i).created_at);
			id = tweeter.get(i).id;
			text = tweeter.get(i).text;
			// Removes every tag with a non-greedy match: "<a href=x>Web</a>" becomes "Web". source
			// must be non-null, or replaceAll throws.
			source = tweeter.get(i).source.replaceAll("<.*?>", "");
			Log.e("weibotime", "source:" + source);
			// The format carries the flag as an int, 1 for true and 0 for false.
			favorited = tweeter.get(i).favorited ? 1 : 0;
			reposts_count = tweeter.get(i).reposts_count;
			comments_count = tweeter.get(i).comments_count;
			picUrls = tweeter.get(i).pic_urls;
			// A null picture list counts as zero, so the copy loop below never touches picUrls.
			if (tweeter.get(i).pic_urls != null)
			{
				pic_count = tweeter.get(i).pic_urls.size();
			}
			else
			{
				pic_count = 0;
			}

			if (tweeter.get(i).retweeted_status != null)
			{
				re_screen_name = tweeter.get(i).retweeted_status.screen_name;
				re_text = tweeter.get(i).retweeted_status.text;
				re_picUrls = tweeter.get(i).retweeted_status.pic_urls;
				if (tweeter.get(i).retweeted_status.pic_urls != null)
				{
					re_pic_count = tweeter.get(i).retweeted_status.pic_urls.size();
				}
				else
				{
					re_pic_count = 0;
				}
			}
			else
			{
				re_picUrls = null;
				re_screen_name = null;
				re_text = null;
				re_pic_count = 0;
			}
			// uid, screen name and profile image come from the nested user, which must be
			// non-null. Description and the three counts come from the Tweeter itself.
			uid = tweeter.get(i).user.id;
			Log.e("weibotime", "screen_name601:" + uid);
			screen_name = tweeter.get(i).user.screen_name;
			Log.e("weibotime", "screen_name604:" + screen_name);
			description = tweeter.get(i).description;
			profile_image_url = tweeter.get(i).user.profile_image_url;
			Log.e("weibotime", "profile_image_url:" + profile_image_url);
			statuses_count = tweeter.get(i).statuses_count;
			friends_count = tweeter.get(i).friends_count;
			followers_count = tweeter.get(i).followers_count;

			// Both picture arrays are created fresh for each status. A status without pictures
			// still sends empty arrays, so its two v slots are never null.
			handlepic = mInstance.sspDataNewArrayType_x64();
			ser_handlepic = mInstance.sspDataNewArrayType_x64();
			if (pic_count > 0)
			{
				for (int ii = 0; ii < pic_count; ii++)
				{
					mInstance.dataAddArrayType_x64(handlepic, mInstance.sspDataNewBaseType_x64("s", picUrls.get(ii).thumbnail_pic));
				}
			}
			if (re_pic_count > 0)
			{
				for (int ii = 0; ii < re_pic_count; ii++)
				{
					mInstance.dataAddArrayType_x64(ser_handlepic, mInstance.sspDataNewBaseType_x64("s", re_picUrls.get(ii).thumbnail_pic));
				}
			}
			// The 20 format letters match the 20 arguments in order: 4 s, 4 i, v, 2 s, i, v, 4 s,
			// 3 i. A change to one list must be matched in the other, and in getTweeterOneHandle
			// as well.
			mInstance.dataAddArrayType_x64(
					arrayHandle,
					mInstance.sspDataNewBaseType_x64("(ssssiiiivssivssssiii)", created_at, id, text, source, favorited, reposts_count, comments_count, pic_count, handlepic, re_screen_name, re_text, re_pic_count, ser_handlepic, uid, screen_name,
							description, profile_image_url, statuses_count, friends_count, followers_count));
		}
		// The outer "(iiiv)" puts the two time ints and the result code before the status array.
		replay(DataParser.createData(flowID, WEIBO_APP_ID, FUNC_PUBLIC_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiv)", next_time, subscribe_time, isResult, arrayHandle))}));
	}

	/**
	 * "(issiv)" sends the count, the two times as strings, the result code and the status array. A
	 * null list becomes an empty array through getTweeterOneHandle.
	 */
	public void replyFriends_statuses(Object obj, int tweeter_sum, String next_time, String subscribe_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyFriends_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_FRIENDS_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(issiv)", tweeter_sum, next_time, subscribe_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyFriends_statuses:" + data);
		replay(data);
	}

	/**
	 * "(iiiv)" has no result-code slot here. The count and both times are ints, followed by the
	 * status array.
	 */
	public void replyNearby_statuses(Object obj, int tweeter_sum, int next_time, int subscribe_time, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyNearby_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		Log.v("xy", "flowID:" + flowID);
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_NEARBY_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiv)", tweeter_sum, next_time, subscribe_time, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyNearby_statuses:" + data);
		replay(data);
	}

	/**
	 * Same layout as replyFriends_statuses. Only the function id differs.
	 */
	public void replyRepost_statuses(Object obj, int tweeter_sum, String next_time, String subscribe_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyRepost_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		Log.v("xy", "flowID:" + flowID);
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_REPOST_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(issiv)", tweeter_sum, next_time, subscribe_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyNearby_statuses:" + data);
		replay(data);
	}

	/**
	 * Each comment becomes an eight-string tuple. The list must be non-null because size() is read
	 * without a check.
	 */
	public void replyComments_statuses(Object obj, int tweeter_sum, String next_time, String subscribe_time, int isResult, ArrayList<CommentTweeter> tweeter)
	{
		Log.v("xy", "replyComments_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		Handle_x64 arrayhandle = mInstance.sspDataNewArrayType_x64();
		String created_at;
		String id;
		String text;
		String source;
		String uid;
		String screen_name;
		// 头像相关
		String description;
		String profile_image_url;

		int size = tweeter.size();
		for (int i = 0; i < size; i++)
		{
			// The conversion and tag stripping match those applied to statuses, so comments and
			// statuses present times and sources the same way.
			created_at = TimeFormatUtil.getInterval(tweeter.get(i).created_at);
			id = tweeter.get(i).id;
			text = tweeter.get(i).text;
			source = tweeter.get(i).source.replaceAll("<.*?>", "");
			uid = tweeter.get(i).uid;
			screen_name = tweeter.get(i).screen_name;
			Log.e("weibotime", "768screen_name:" + screen_name);
			// 头像相关
			description = tweeter.get(i).description;
			profile_image_url = tweeter.get(i).profile_image_url;
			// The letters follow the field order of CommentTweeter: created_at, id, text, source,
			// uid, screen_name, description, profile_image_url.
			mInstance.dataAddArrayType_x64(arrayhandle, mInstance.sspDataNewBaseType_x64("(ssssssss)", created_at, id, text, source, uid, screen_name, description, profile_image_url));
		}

		// The outer tuple uses the same "(issiv)" shape as the status list replies, with the
		// comment array in the v slot.
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_COMMENTS_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(issiv)", tweeter_sum, next_time, subscribe_time, isResult, arrayhandle))});
		Log.e("weibo", "replyComments_statuses:" + data);
		replay(data);
	}

	/**
	 * Sends only the int result code, tagged with the request's flow id.
	 */
	public void replyFavorites(Object obj, int isResult)
	{
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_FAVORITES, new String[]{getProtocolStr("i", isResult)});
			Log.e("weibo", "replyFavorites:" + retValue);
			replay(retValue);
		}
	}

	/**
	 * "(iiiv)" sends two time ints, the result code and the status array.
	 */
	public void replyBatch_statuses(Object obj, int last_time, int till_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyBatch_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		Log.v("xy", "flowID:" + flowID);
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_BATCH_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiv)", last_time, till_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyBatch_statuses:" + data);
		replay(data);
	}

	/**
	 * Each friend becomes a 12-field tuple. The last int is taken from Friend.verified, which the
	 * Friend constructor fills from its following parameter.
	 */
	public void replyFriends(Object obj, int sum, int last_time, int till_time, int isResult, ArrayList<Friend> friends)
	{
		Log.v("xy", "replyFriends start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		Handle_x64 arrayhandle = mInstance.sspDataNewArrayType_x64();
		String id;
		String screen_name;
		String location;
		String description;
		String profile_image_url;
		String gender;
		int followers_count;
		int friends_count;
		int statuses_count;
		int favourites_count;
		String created_at;
		int following;

		// The list must be non-null because size() is read without a check.
		int size = friends.size();
		for (int i = 0; i < size; i++)
		{
			id = friends.get(i).id;
			screen_name = friends.get(i).screen_name;
			Log.e("weibotime", "friend screen_name:" + screen_name);
			location = friends.get(i).location;
			description = friends.get(i).description;
			profile_image_url = friends.get(i).profile_image_url;
			gender = friends.get(i).gender;
			followers_count = friends.get(i).followers_count;
			friends_count = friends.get(i).friends_count;
			statuses_count = friends.get(i).statuses_count;
			favourites_count = friends.get(i).favorites_count;
			created_at = TimeFormatUtil.getInterval(friends.get(i).created_at);
			following = friends.get(i).verified;
			// Six strings, four counts, the converted created_at string and the final int, in that
			// order.
			mInstance.dataAddArrayType_x64(arrayhandle, mInstance.sspDataNewBaseType_x64("(ssssssiiiisi)", id, screen_name, location, description, profile_image_url, gender, followers_count, friends_count, statuses_count, favourites_count, created_at, following));
		}

		// "(iiiiv)" sends the total, two time ints, the result code and the friend array.
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_FRIENDS, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiiv)", sum, last_time, till_time, isResult, arrayhandle))});
		Log.e("weibo", "replyFriends:" + data);
		replay(data);
	}

	/**
	 * Produces the same tuple layout as replyFriends from a list of Friend objects. Only the
	 * function id differs.
	 */
	public void replyFollowers(Object obj, int sum, int last_time, int till_time, int isResult, ArrayList<Friend> followers)
	{
		Log.v("xy", "replyFollowers start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		Handle_x64 arrayhandle = mInstance.sspDataNewArrayType_x64();
		String id;
		String screen_name;
		String location;
		String description;
		String profile_image_url;
		String gender;
		int followers_count;
		int friends_count;
		int statuses_count;
		int favourites_count;
		String created_at;
		int following;
		int size = followers.size();
		for (int i = 0; i < size; i++)
		{
			id = followers.get(i).id;
			screen_name = followers.get(i).screen_name;
			Log.e("weibotime", "one handle screen_name:" + screen_name);
			location = followers.get(i).location;
			description = followers.get(i).description;
			profile_image_url = followers.get(i).profile_image_url;
			gender = followers.get(i).gender;
			followers_count = followers.get(i).followers_count;
			friends_count = followers.get(i).friends_count;
			statuses_count = followers.get(i).statuses_count;
			favourites_count = followers.get(i).favorites_count;
			created_at = TimeFormatUtil.getInterval(followers.get(i).created_at);
			following = followers.get(i).verified;
			mInstance.dataAddArrayType_x64(arrayhandle, mInstance.sspDataNewBaseType_x64("(ssssssiiiisi)", id, screen_name, location, description, profile_image_url, gender, followers_count, friends_count, statuses_count, favourites_count, created_at, following));
		}
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_FOLLOWERS, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiiv)", sum, last_time, till_time, isResult, arrayhandle))});
		Log.e("weibo", "replyFollowers:" + data);
		replay(data);
	}

	/**
	 * Sends 13 values in the order of "(issssssiiiisi)". created_at is sent as given, without the
	 * interval conversion the list replies apply.
	 */
	public void replyUser(Object obj, int isResult, String uid, String screen_name, String name, String location, String description, String url, int followers_count, int friends_count, int statuses_count, int favorites_count, String created_at, int following)
	{
		Log.v("xy", "replyUser start");
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_USER,
					new String[]{getProtocolStr("(issssssiiiisi)", isResult, uid, screen_name, name, location, description, url, followers_count, friends_count, statuses_count, favorites_count, created_at, following)});
			Log.e("weibo", "replyUser:" + retValue);
			replay(retValue);
		}
	}

	/**
	 * Same "(iiiv)" layout as replyBatch_statuses, under the favorites-statuses function id.
	 */
	public void replyFavorites_statuses(Object obj, int last_time, int till_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyFavorites_statuses start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		Log.v("xy", "flowID:" + flowID);
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_FAVORITES_STATUSES, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(iiiv)", last_time, till_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyFavorites_statuses:" + data);
		replay(data);
	}

	/**
	 * Sends only the int result code.
	 */
	public void replyDestroy_favorites(Object obj, int isResult)
	{
		Log.v("xy", "replyDestroy_favorites start");
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_DESTROY_FAVORITES, new String[]{getProtocolStr("i", isResult)});
			Log.e("weibo", "replyDestroy_favorites:" + retValue);
			replay(retValue);
		}
	}

	/**
	 * Sends only the int result code.
	 */
	public void replyDestroy_batch_favorites(Object obj, int isResult)
	{
		Log.v("xy", "replyDestroy_batch_favorites start");
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_DESTROY_BATCH_FAVORITES, new String[]{getProtocolStr("i", isResult)});
			Log.e("weibo", "replyDestroy_batch_favorites:" + retValue);
			replay(retValue);
		}
	}

	/**
	 * Sends only the int result code.
	 */
	public void replyDestroy_statuses(Object obj, int isResult)
	{
		Log.v("xy", "replyDestroy_statuses start");
		if (obj != null)
		{
			String retValue = null;
			Hashtable<String, Object> callerinfo = (Hashtable<String, Object>) obj;
			retValue = DataParser.createData((Integer) callerinfo.get("flowID"), WEIBO_APP_ID, FUNC_DESTROY_STATUSES, new String[]{getProtocolStr("i", isResult)});
			Log.e("weibo", "replyDestroy_statuses:" + retValue);
			replay(retValue);
		}
	}

	/**
	 * Same "(issiv)" layout as replyFriends_statuses, under the mentions function id.
	 */
	public void replyMentions(Object obj, int tweeter_sum, String next_time, String subscribe_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyMentions start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		Log.v("xy", "flowID:" + flowID);
		SSPProtocol mInstance = SSPProtocol.getInstance();

		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_MENTIONS, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(issiv)", tweeter_sum, next_time, subscribe_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyFavorites_statuses:" + data);
		replay(data);
	}

	/**
	 * "(isss)" sends the result code, file name, source and data string exactly as supplied. No
	 * image download or encoding happens here.
	 */
	public void replyStatus_image(Object obj, int isResult, String fileName, String source, String dataStr)
	{
		Log.v("xy", "replyStatus_image start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_STATUS_IMAGE, new String[]{getProtocolStr("(isss)", isResult, fileName, source, dataStr)});
		Log.e("weibo", "replyStatus_image:" + data);
		replay(data);
	}

	/**
	 * "(isss)" sends the result code, user id, size flag and file string as supplied.
	 */
	public void replyUser_image(Object obj, int isResult, String uid, String isLarge, String file)
	{
		Log.v("xy", "replyUser_image start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_USER_IMAGE, new String[]{getProtocolStr("(isss)", isResult, uid, isLarge, file)});
		Log.e("weibo", "replyUser_image:" + data);
		replay(data);
	}

	/**
	 * Same "(issiv)" layout as replyFriends_statuses, under the user-timeline function id.
	 */
	public void replyuser_timeline(Object obj, int tweeter_sum, String next_time, String subscribe_time, int isResult, ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{
		Log.v("xy", "replyuser_timeline start");
		if (obj == null) return;
		int flowID = (Integer) ((Hashtable<String, Object>) obj).get("flowID");
		SSPProtocol mInstance = SSPProtocol.getInstance();
		String data = DataParser.createData(flowID, WEIBO_APP_ID, FUNC_USER_TIMELINE, new String[]{mInstance.getStr_x64(mInstance.sspDataNewBaseType_x64("(issiv)", tweeter_sum, next_time, subscribe_time, isResult, getTweeterOneHandle(tweeter)))});
		Log.e("weibo", "replyuser_timeline:" + data);
		replay(data);
	}

	/**
	 * Like replyWakeup, it only checks obj for null and sends flow id 0 with no arguments.
	 */
	public void replyExit(Object obj)
	{
		Log.v("xy", "replyExit start");
		if (obj != null)
		{
			Log.v("weibo", "replyExit start");
			replay(DataParser.createData(0, WEIBO_APP_ID, FUNC_WB_EXIT, new String[0]));
			Log.v("weibo", "replyExit end");
		}
	}

	/**
	 * 转换图片地址到Id
	 * 
	 * @param microblog_items_thumbnail_pic
	 * @return Id, 地址过短时为null
	 */
	private String transPicUrlToId(String microblog_items_thumbnail_pic)
	{
		// Keeps the single character at index 9 and everything from index 32 onward. For a
		// 60-character URL, the shortest accepted, the id is 1 + 28 = 29 characters. Null or
		// shorter input returns null.
		if (microblog_items_thumbnail_pic == null || microblog_items_thumbnail_pic.length() < 60) return null;

		String typeOfPic = microblog_items_thumbnail_pic.substring(9, 10);
		String idOfPic = microblog_items_thumbnail_pic.substring(32);

		return typeOfPic + idOfPic;
	}

	/**
	 * 转换头像地址到Id
	 * 
	 * @param microblog_items_profile_image_url
	 * @return Id, 地址过短时为null
	 */
	private String transHeadPicUrlToID(String microblog_items_profile_image_url)
	{
		// Keeps the character at index 9 and everything from index 22 onward. A 30-character URL
		// gives 1 + 8 = 9 characters, and anything under 23 returns null.
		if (microblog_items_profile_image_url == null || microblog_items_profile_image_url.length() < 23) return null;

		String typeOfPic = microblog_items_profile_image_url.substring(9, 10);
		String idOfPic = microblog_items_profile_image_url.substring(22);

		return typeOfPic + idOfPic;
	}

	/**
	 * 由Id拼割头像地址
	 * 
	 * @param id
	 * @return
	 */
	private String transIDToHeadPicUrl(String id)
	{
		// Puts the first character of id into the host name and the rest into the path. id must be
		// non-null and non-empty, or substring throws.
		return String.format("http://tp%s.sinaimg.cn/%s", id.substring(0, 1), id.substring(1));
	}

	/**
	 * 拿到图片的string类型
	 * 
	 * @return Base64字符串, 失败时为空串
	 */
	private String getWeiboPicString(String type_id, int type)
	{
		// type 0 selects the thumbnail URL and any other value selects the profile image URL. If
		// the URL is null, or the download or decode fails, the result stays the empty string.
		String weiboPic = "";
		Bitmap picBitMap = null;
		String urlString = null;
		if (type == 0)
		{
			urlString = transIdToPicUrl(type_id);
		}
		else
		{
			urlString = transIDToHeadPicUrl(type_id);
		}
		if (urlString != null)
		{
			picBitMap = returnBitMap(urlString);
		}
		if (picBitMap != null)
		{
			weiboPic = bitmapToString(picBitMap);
		}
		return weiboPic;
	}

	/**
	 * 由Id拼割缩略图地址
	 * 
	 * @param id
	 * @return
	 */
	private String transIdToPicUrl(String id)
	{
		// Needs at least 35 characters. Otherwise it returns null, which getWeiboPicString treats
		// as no picture.
		if (id == null || id.length() < 35) return null;
		return String.format("http://ww%s.sinaimg.cn/thumbnail/%s", id.substring(0, 1), id.substring(1));
	}

	/**
	 * Downloads on the calling thread and blocks. On Android this must not run on the main thread,
	 * which rejects network I/O with NetworkOnMainThreadException.
	 */
	private Bitmap returnBitMap(String url)
	{
		Bitmap bitmap = null;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image. An IOException
			// also leaves bitmap null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将图片转换成字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	private String bitmapToString(Bitmap bitmap)
	{
		// Compresses the bitmap to PNG bytes in memory and returns them as Base64 text.
		// Base64.DEFAULT inserts line breaks, so readers must accept embedded newlines. A null
		// bitmap or an IOException gives the empty string.
		String string = "";
		if (bitmap != null)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
				baos.flush();
				byte[] bitmapBytes = baos.toByteArray();
				baos.close();
				string = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return string;
	}

	/**
	 * Builds an all-string format for type_sum values. A count of 1 returns the bare "s" and 3
	 * returns "(sss)". A count of 0 or below returns "()" because the loop does not run.
	 */
	public String makeFormat(int type_sum)
	{
		Log.v("xy", "makeFormat size;" + type_sum);
		if (type_sum == 1)
		{
			Log.v("xy", "makeFormat size ret:s");
			return "s";
		}

		String format = "(";
		for (int i = 0; i < type_sum; ++i)
		{
			format += "s";
		}
		format = format + ")";
		Log.v("xy", "makeFormat size ret:" + format);

		return format;
	}

	/**
	 * Friend, CommentTweeter and Tweeter are non-static inner classes and need an enclosing
	 * instance to be created. These factories build them on this object so outside callers do not
	 * need that syntax.
	 */
	public Friend getFriend(String id, String screen_name, String location, String description, String profile_image_url, String gender, int followers_count, int friends_count, int statuses_count, int favourites_count, String created_at, int following)
	{
		return new Friend(id, screen_name, location, description, profile_image_url, gender, followers_count, friends_count, statuses_count, favourites_count, created_at, following);
	}

	public CommentTweeter getCommentTweeter(String created_at, String id, String text, String source, String uid, String screen_name, String description, String profile_image_url)
	{
		return new CommentTweeter(created_at, id, text, source, uid, screen_name, description, profile_image_url);
	}

	/**
	 * type_integer is stored in Tweeter.count. user is left null, so it must be assigned before
	 * the Tweeter reaches a reply method.
	 */
	public Tweeter getTweeterInstance(String created_at, String id, String text, String source, boolean favorited, int type_integer, ArrayList<PicUrls> pic_urls, int reposts_count, int comments_count, String uid, String screen_name, String description,
			String profile_image_url, int statuses_count, int friends_count, int followers_count, ReTweeter retweeted_status)
	{
		return new Tweeter(created_at, id, text, source, favorited, type_integer, pic_urls, reposts_count, comments_count, uid, screen_name, description, profile_image_url, statuses_count, friends_count, followers_count, retweeted_status);
	}

	/**
	 * Author fields that the status serializers read from each Tweeter.user.
	 */
	class User
	{
		String id;
		String screen_name;
		String profile_image_url;
	}

	// 微博数据类
	public class Tweeter
	{
		/**
		 * The constructor does not set user. The serializers dereference it for id, screen_name
		 * and profile_image_url, so it must be assigned first.
		 */
		public User user;

		// 原来的数据字段
		public String created_at;
		public String id;
		public String text;
		public String source;
		public boolean favorited;
		/**
		 * Stored and printed by toString, but not part of the serialized tuple.
		 */
		public int count;
		/**
		 * Package-private, unlike most fields here. A null list is sent as zero pictures with an
		 * empty array.
		 */
		ArrayList<PicUrls> pic_urls;
		public int reposts_count;
		public int comments_count;

		// 这个是头像相关的字段
		public String uid;
		public String screen_name;
		public String description;
		public String profile_image_url;
		public int statuses_count;
		public int friends_count;
		public int followers_count;
		/**
		 * When null, the retweet slots are sent as two null strings, a zero count and an empty
		 * array.
		 */
		public ReTweeter retweeted_status;

		@Override
		public String toString()
		{
			// Includes retweeted_status, so printing a status with a retweet also runs
			// ReTweeter.toString.
			return "Tweeter [created_at=" + created_at + ", id=" + id + ", text=" + text + ", source=" + source + ", favorited=" + favorited + ", count=" + count + ", pic_urls=" + pic_urls + ", reposts_count=" + reposts_count + ", comments_count="
					+ comments_count + ", uid=" + uid + ", screen_name=" + screen_name + ", description=" + description + ", profile_image_url=" + profile_image_url + ", statuses_count=" + statuses_count + ", friends_count=" + friends_count
					+ ", followers_count=" + followers_count + ", retweeted_status=" + retweeted_status + "]";
		}

		public Tweeter(String created_at, String id, String text, String source, boolean favorited, int count, ArrayList<PicUrls> pic_urls, int reposts_count, int comments_count, String uid, String screen_name, String description,
				String profile_image_url, int statuses_count, int friends_count, int followers_count, ReTweeter retweeted_status)
		{
			super();
			this.created_at = created_at;
			this.id = id;
			this.text = text;
			this.source = source;
			this.favorited = favorited;
			this.count = count;
			this.pic_urls = pic_urls;
			this.reposts_count = reposts_count;
			this.comments_count = comments_count;
			this.uid = uid;
			this.screen_name = screen_name;
			this.description = description;
			this.profile_image_url = profile_image_url;
			this.statuses_count = statuses_count;
			this.friends_count = friends_count;
			this.followers_count = followers_count;
			this.retweeted_status = retweeted_status;
		}

	}

	// 圈子专用
	public class Friend
	{
		public String id;
		public String screen_name;
		public String location;
		public String description;
		public String profile_image_url;
		public String gender;
		public int followers_count;
		public int friends_count;
		public int statuses_count;
		public int favorites_count;
		public String created_at;
		/**
		 * Filled from the constructor's following parameter and sent as the last int of each
		 * friend tuple.
		 */
		public int verified;

		public Friend(String id, String screen_name, String location, String description, String profile_image_url, String gender, int followers_count, int friends_count, int statuses_count, int favourites_count, String created_at, int following)
		{
			super();
			this.id = id;
			this.screen_name = screen_name;
			this.location = location;
			this.description = description;
			this.profile_image_url = profile_image_url;
			this.gender = gender;
			this.followers_count = followers_count;
			this.friends_count = friends_count;
			this.statuses_count = statuses_count;
			this.favorites_count = favourites_count;
			this.created_at = created_at;
			this.verified = following;
		}

		@Override
		public String toString()
		{
			return "Friend [id=" + id + ", screen_name=" + screen_name + ", location=" + location + ", description=" + description + ", profile_image_url=" + profile_image_url + ", gender=" + gender + ", followers_count=" + followers_count
					+ ", friends_count=" + friends_count + ", statuses_count=" + statuses_count + ", favorites_count=" + favorites_count + ", created_at=" + created_at + ", verified=" + verified + "]";
		}

	}

	// 压缩图片
	public class PicUrls
	{
		/**
		 * Only this field is sent, as one s element per picture. toString returns it alone, so
		 * picture lists print as their URLs.
		 */
		String thumbnail_pic;// 缩略图

		@Override
		public String toString()
		{
			return thumbnail_pic;
		}
	}

	// 转播
	public class ReTweeter
	{
		public String screen_name;
		public String text;
		public String count;
		/**
		 * A null list counts as zero retweet pictures.
		 */
		ArrayList<PicUrls> pic_urls;// 转播的图片
		User user;

		@Override
		public String toString()
		{
			// Reads user.screen_name, so user must be non-null whenever this runs, including when
			// a Tweeter containing this retweet is logged.
			return "ReTweeter [screen_name=" + screen_name + ", text=" + text + ", count=" + count + ", pic_urls=" + pic_urls + ", user=" + user.screen_name + "]";
		}

	}

	// 评论
	public class CommentTweeter
	{
		/**
		 * replyComments_statuses sends all eight fields as strings in declaration order, after
		 * converting created_at and stripping tags from source.
		 */
		public String created_at;
		public String id;
		public String text;
		public String source;
		public String uid;
		public String screen_name;
		public String description;
		public String profile_image_url;

		@Override
		public String toString()
		{
			return "CommentTweeter [created_at=" + created_at + ", id=" + id + ", text=" + text + ", source=" + source + ", uid=" + uid + ", screen_name=" + screen_name + ", description=" + description + ", profile_image_url=" + profile_image_url + "]";
		}

		public CommentTweeter(String created_at, String id, String text, String source, String uid, String screen_name, String description, String profile_image_url)
		{
			super();
			this.created_at = created_at;
			this.id = id;
			this.text = text;
			this.source = source;
			this.uid = uid;
			this.screen_name = screen_name;
			this.description = description;
			this.profile_image_url = profile_image_url;
		}

	}

	/**
	 * Shared serializer for the status list replies other than replyPublic_statuses. It builds the
	 * same 20-field tuple per status and returns an array handle for the caller's v slot.
	 */
	private Handle_x64 getTweeterOneHandle(ArrayList<SSP_WEIBO_API.Tweeter> tweeter)
	{

		SSPProtocol mInstance = SSPProtocol.getInstance();
		Handle_x64 arrayhandle = mInstance.sspDataNewArrayType_x64();
		String created_at;
		String id;
		String text;
		String source;
		int favorited;
		int reposts_count;
		int comments_count;

		ArrayList<PicUrls> picUrls;
		int pic_count = 0;
		String re_screen_name = null;
		String re_text = null;
		ArrayList<PicUrls> re_picUrls = null;
		int re_pic_count = 0;

		// 头像相关
		String uid;
		String screen_name;
		String description;
		String profile_image_url;
		int statuses_count;
		int friends_count;
		int followers_count;

		Handle_x64 handlepic = null;
		Handle_x64 ser_handlepic = null;

		// A null list yields an empty array, so the caller still sends a reply with no statuses.
		if (tweeter == null)
		{
			Log.e("weiboservice", "1228tweeters==null");
			return arrayhandle;
		}
		int size = tweeter.size();
		for (int i = 0; i < size; i++)
		{
			created_at = TimeFormatUtil.getInterval(tweeter.get(i).created_at);
			Log.e("weiboservice", "weibotime:" + created_at);
			id = tweeter.get(i).id;
			text = tweeter.get(i).text;
			// Non-greedy tag removal: "<a href=x>App</a>" becomes "App". source must be non-null.
			source = tweeter.get(i).source.replaceAll("<.*?>", "");
			Log.e("weiboservice", "weibotime:" + tweeter.get(i).source);
			Log.e("weiboservice", "weibotime:" + tweeter.get(i).source.replaceAll("<.*?>", ""));
			Log.e("weiboservice", "source:" + source);
			favorited = tweeter.get(i).favorited ? 1 : 0;
			reposts_count = tweeter.get(i).reposts_count;
			comments_count = tweeter.get(i).comments_count;
			picUrls = tweeter.get(i).pic_urls;
			if (tweeter.get(i).pic_urls != null)
			{
				pic_count = tweeter.get(i).pic_urls.size();
			}
			else
			{
				pic_count = 0;
			}

			// The else branch clears the retweet values carried over from the previous iteration,
			// so a status without a retweet sends nulls and zero.
			if (tweeter.get(i).retweeted_status != null)
			{
				re_screen_name = tweeter.get(i).retweeted_status.screen_name;
				Log.e("weibotime", "re screen_name:" + re_screen_name);
				re_text = tweeter.get(i).retweeted_status.text;
				re_picUrls = tweeter.get(i).retweeted_status.pic_urls;
				if (tweeter.get(i).retweeted_status.pic_urls != null)
				{
					re_pic_count = tweeter.get(i).retweeted_status.pic_urls.size();
				}
				else
				{
					re_pic_count = 0;
				}
			}
			else
			{
				re_picUrls = null;
				re_screen_name = null;
				re_text = null;
				re_pic_count = 0;
			}

			// user must be non-null. The author fields come from it, while description and the
			// counts come from the Tweeter.
			uid = tweeter.get(i).user.id;
			Log.e("weibotime", "1349uid:" + uid);
			screen_name = tweeter.get(i).user.screen_name;
			Log.e("weibotime", "1351screen name:" + screen_name);
			description = tweeter.get(i).description;
			profile_image_url = tweeter.get(i).user.profile_image_url;
			Log.e("weibotime", "profile_image_url1376:" + profile_image_url);
			statuses_count = tweeter.get(i).statuses_count;
			friends_count = tweeter.get(i).friends_count;
			followers_count = tweeter.get(i).followers_count;

			// New picture arrays for every status, so no picture from one status leaks into the
			// next.
			handlepic = mInstance.sspDataNewArrayType_x64();
			ser_handlepic = mInstance.sspDataNewArrayType_x64();

			if (pic_count > 0)
			{
				for (int ii = 0; ii < pic_count; ii++)
				{
					mInstance.dataAddArrayType_x64(handlepic, mInstance.sspDataNewBaseType_x64("s", picUrls.get(ii).thumbnail_pic));
				}
			}
			if (re_pic_count > 0)
			{
				for (int ii = 0; ii < re_pic_count; ii++)
				{
					mInstance.dataAddArrayType_x64(ser_handlepic, mInstance.sspDataNewBaseType_x64("s", re_picUrls.get(ii).thumbnail_pic));
				}
			}
			// The argument order must match the 20 format letters exactly, as in
			// replyPublic_statuses.
			mInstance.dataAddArrayType_x64(
					arrayhandle,
					mInstance.sspDataNewBaseType_x64("(ssssiiiivssivssssiii)", created_at, id, text, source, favorited, reposts_count, comments_count, pic_count, handlepic, re_screen_name, re_text, re_pic_count, ser_handlepic, uid, screen_name,
							description, profile_image_url, statuses_count, friends_count, followers_count));
		}

		return arrayhandle;
	}

}
