/*
 * Bridges a car head unit and a music player by turning protocol requests into listener callbacks
 * and listener answers back into protocol replies. onRecvRequest matches the request's function ID
 * and decodes its serialized parameter with SSPProtocol. It then stores the values in a Hashtable
 * next to "funcID" and "flowID" and calls the matching XIAMI_RequestListener method. The listener
 * answers by passing that same Hashtable to a reply method, which encodes the item classes into
 * typed tuples and sends them through replay under the original flow ID. Song info and phone-side
 * play or pause go out unprompted with flow ID 0.
 */
package com.neusoft.ssp.api;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * Overrides onRecvRequest from SSP_API and sends every outgoing message through the inherited
 * replay method; the only instance is the one built in APIHandler.
 */
public class SSP_XIAMI_API extends SSP_API
{
	/**
	 * The single receiver of decoded requests; while it is null, onRecvRequest drops every
	 * request, and setListener replaces any earlier listener.
	 */
	private XIAMI_RequestListener xiami_listener;
	/**
	 * Passed to the constructor and written as the application ID into every outgoing message
	 * built with DataParser.createData.
	 */
	private static final String XIAMI_APP_ID = "XIAMI";
	
	/**
	 * Function IDs are matched against the incoming funcId with equalsIgnoreCase, so
	 * "RecommendList" selects the same branch as "recommendlist"; IDs that match no branch are
	 * ignored.
	 */
	private static final String FUNC_ID_RECOMMEND_SOUND = "recommendlist";
	private static final String FUNC_ID_LOCAL_LIST = "locallist";
	
	private static final String FUNC_ID_COLLECT_LIST = "selectlist";
	private static final String FUNC_ID_COLLECT_SONG_LIST = "selectsublist";
	
	private static final String FUNC_ID_RANK_CLASS_LIST = "rankclasslist";
	private static final String FUNC_ID_RANK_SONG_LIST = "ranksonglist";
	
	private static final String FUNC_ID_RADIO_CLASS_LIST = "radioclasslist";
	private static final String FUNC_ID_RADIO_LIST = "radiolist";
	
	private static final String FUNC_ID_PLAY_PAUSE = "playpause";
	private static final String FUNC_ID_PRE = "pre";
	private static final String FUNC_ID_NEXT = "next";
	private static final String FUNC_ID_EXIT = "exit";
	
	private static final String FUNC_ID_ALBUM_LIST = "album";
	private static final String FUNC_ID_ALBUM_SONG_LIST = "albumsonglist";
	
	private static final String FUNC_ID_ARTIST_LIST = "artistlist";
	private static final String FUNC_ID_ARTIST_HOT_SONG = "artisthotsong";
	
	/**
	 * Its request carries an "(is)" pair, an int id and a URL string, which reach the listener as
	 * "id" and "url".
	 */
	private static final String FUNC_ID_GET_NET_IMAGE = "getnetimage";
	
	/**
	 * Its request carries one string, handed on as "songPath".
	 */
	private static final String FUNC_ID_GET_LOCAL_IMAGE = "getlocalimage";
	
	/**
	 * Carries "(si)", a path then a position; playsong below carries five ints.
	 */
	private static final String FUNC_ID_PLAY_LOCAL_SONG = "playlocalsong";
	private static final String FUNC_ID_PLAY_SONG = "playsong";
	
	/**
	 * connectFail and wakeup switch the listener's connection state; songinfo is only sent out, by
	 * sendSongInfo, and never matched on input.
	 */
	private static final String FUNC_ID_CONNECT_FAIL = "connectFail";
	private static final String FUNC_ID_WAKE_UP = "wakeup";
	private static final String FUNC_ID_SONG_INFO = "songinfo";
	
	private static final String FUNC_ID_PLAY_MODE = "mode";//修改播放模式
	private static final String FUNC_ID_GET_PLAY_MODE = "getplaymode";//获取播放模式。
	private static final String FUNC_ID_PHONE_PL_PA = "phoneplpa";//手机端修改播放状态
	
	// 连接状态：遮罩显示标识
	private static int notShowShadow = 1;
	/**
	 * notifyConnectStatus receives 0 after a wakeup reply and 1 when a connectFail request
	 * arrives.
	 */
	private static int showShadow = 0;

	
	/**
	 * The holder class is not initialized until getInstance first reads APIHandler.api, and the
	 * JVM runs that static initializer once, so the instance is made lazily and only once even
	 * with concurrent callers.
	 */
	private static class APIHandler
	{
		private static SSP_XIAMI_API api = new SSP_XIAMI_API(XIAMI_APP_ID);
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private SSP_XIAMI_API(String appId)
	{
		super(appId);
	}
	
	/**
	 * Returns the same instance on every call, whose app ID is always "XIAMI".
	 */
	public static SSP_XIAMI_API getInstance()
	{
		return APIHandler.api;
	}
	
	/**
	 * The item classes below are non-static inner classes, so each one needs an enclosing
	 * SSP_XIAMI_API; these factories use this instance as that enclosing object.
	 */
	public RadioItem newRadioItem()
	{
		return new RadioItem();
	}
	
	public RadioClassItem newRadioClassItem()
	{
		return new RadioClassItem();
	}
	
	public SongItem newSongItem()
	{
		return new SongItem();
	}
	
	public CollectItem newCollectItem()
	{
		return new CollectItem();
	}
	
	public RankItem newRankItem()
	{
		return new RankItem();
	}
	
	public ArtistItem newArtistItem()
	{
		return new ArtistItem();
	}
	
	public LocalInfoItem newLocalInfoItem()
	{
		return new LocalInfoItem();
	}
	
	public InfoItem newInfoItem()
	{
		return new InfoItem();
	}
	
	public AlbumItem newAlbumItem()
	{
		return new AlbumItem();
	}
	
	
	// ------------------------------
	// 外部应用的收音机信息，内含ID、名字
	
	public class RadioItem
	{
		/**
		 * replyRadioList packs one RadioItem as "(is)": radioId, then radioName.
		 */
		public int radioId;
		public String radioName;
	}
	// 外部应用的收音机类别信息，内含ID、类别名字
	public class RadioClassItem
	{
		/**
		 * replyRadioClassList packs one of these as "(is)": id, then name.
		 */
		public int radioclassId;
		public String radioclassName;
	}
	
	// 外部应用的歌曲信息，内含ID、歌名、歌手、URL
	public class SongItem
	{
		/**
		 * Packed as "(isss)" by every song-list reply, in the order songId, songName, singerName,
		 * url; the local list puts a file path in url.
		 */
		public int songId;
		public String songName;
		public String singerName;
		public String url;
	}
	
	// 外部应用的歌单信息，内含ID、名称、创建者、介绍、URL
	public class CollectItem
	{
		/**
		 * replyCollectList packs this as "(issss)" in declaration order: id, name, author,
		 * describe, url.
		 */
		public int collectId;
		public String collectName;
		public String author;
		public String describe;
		public String url;
	}
	
	public class RankItem
	{
		/**
		 * replyRankClassList sends "(isssss)": id, name, then song1 to song4 as four separate
		 * strings.
		 */
		public int rankclassId;
		public String rankclassName;
		public String song1;
		public String song2;
		public String song3;
		public String song4;
		
	}
	
	public class AlbumItem
	{
		/**
		 * replyAlbumList packs "(issss)": id, name, singer, time as a string, then url.
		 */
		public int albumId;
		public String albumName;
		public String singerName;
		public String time;
		public String url;
		
	}
	
	public class ArtistItem
	{
		/**
		 * replyArtistList packs "(iss)": id, name, url.
		 */
		public int artistId;
		public String artistName;
		public String url;
		
	}
	
	public class LocalInfoItem
	{
		public String songName;
		public String singerName;
		public int curTime;
		public int totalTime;
		public int playFlag;
		public String songPath;
	}
	
	public class InfoItem
	{
		/**
		 * sendSongInfo sends these as "(iiiisss)" after its own leading flag: playFlag, curTime,
		 * totalTime, songName, singerName, url.
		 */
		public int songId;
		public String songName;
		public String singerName;
		public int playFlag;
		public int curTime;
		public int totalTime;
		public String url;
	}
	
	
	
	
	
	
	/**
	 * Must be called before requests arrive; replyWakeUp also calls this listener directly.
	 */
	public void setListener(XIAMI_RequestListener xiami_listener)
	{
		this.xiami_listener = xiami_listener;
	}

	/**
	 * Every listener callback gets the same kind of Hashtable. Callers must keep it and pass it
	 * back unchanged to the matching reply method, which reads "funcID" and "flowID" from it to
	 * address the answer.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onRecvRequest(String appId, String funcId, int flowId, String[] sspParams)
	{
		// A null appId or funcId stops processing here, before any Hashtable is built or any reply
		// is sent.
		if(xiami_listener == null || appId == null ||funcId == null)
			return;
		
		// flowID is autoboxed to Integer here; the reply methods cast it back with (Integer), so a
		// Hashtable missing this key would make them throw NullPointerException on unboxing.
		Hashtable params = new Hashtable();
		params.put("funcID", funcId);
		params.put("flowID", flowId);
			
		// replyWakeUp sends the reply and also fires notifyConnectStatus(showShadow), so the
		// listener sees the connected state before notifyWakeUp.
		if(funcId.equalsIgnoreCase(FUNC_ID_WAKE_UP))
		{
			replyWakeUp();
			/**
			 *  接收应用启动命令：先回复车机，再通知观察者应用启动
			 */
			Log.v("SSPLog","notifyWakeUp..start");
			xiami_listener.notifyWakeUp();
			Log.v("SSPLog","notifyWakeUp..end");
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_RECOMMEND_SOUND))
		{
			//推荐列表
			Log.v("SSPLog","notifyRecommendSongList start...");
			xiami_listener.notifyRecommendSongList(params);
			Log.v("SSPLog","notifyRecommendSongList end...");
			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_LOCAL_LIST))
		{
			//获取本地列表
			Log.v("SSPLog","notifyLocalSongList start...");
			xiami_listener.notifyLocalSongList(params);
			Log.v("SSPLog","notifyLocalSongList end...");
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_COLLECT_LIST))
		{
			//获取收藏列表
			if(sspParams != null){
				String sspParam = sspParams[0];
				// The format "i" asks for a single int; the decoded values come back in an Object
				// array in format order, and only sspParams[0] is read.
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				// If the value did not decode as an Integer, the request is dropped silently and
				// no reply is sent, so the car gets no answer for that flow ID.
				if(params_obj[0] instanceof Integer){
					params.put("pageNum", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyCollectList start..");
					xiami_listener.notifyCollectList(params);
					Log.v("SSPLog","notifyCollectList end..");
				}
			
			}

			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_COLLECT_SONG_LIST))
		{
			//获取收藏歌曲列表
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("collectId", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyCollectSongList start..");
					xiami_listener.notifyCollectSongList(params);
					Log.v("SSPLog","notifyCollectSongList end..");
				}
					
				
			}
			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_RANK_CLASS_LIST))
		{
			//排行榜列表
			Log.v("SSPLog","notifyRankClassList start...");
			xiami_listener.notifyRankClassList(params);
			Log.v("SSPLog","notifyRankClassList end...");
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_RANK_SONG_LIST))
		{
			//排行榜歌曲列表
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("classId", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyRankSongList start..");
					xiami_listener.notifyRankSongList(params);
					Log.v("SSPLog","notifyRankSongList end..");
				}
					
				
			}
			Log.v("SSPLog","dimensionList end...");
			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_RADIO_CLASS_LIST))
		{
			//电台类别列表
			Log.v("SSPLog","notifyRadioClassList start...");
			xiami_listener.notifyRadioClassList(params);
			Log.v("SSPLog","notifyRadioClassList end...");
			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_RADIO_LIST))
		{
			//获取电台类别下的电台列表。
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("classId", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyRadioList start..");
					xiami_listener.notifyRadioList(params);
					Log.v("SSPLog","notifyRadioList end..");
				}
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_PLAY_PAUSE))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("playFlag", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyPlayOrPause start..");
					xiami_listener.notifyPlayOrPause(params);
					Log.v("SSPLog","notifyPlayOrPause end..");
				}
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_PRE))
		{
			Log.v("SSPLog","notifyPre start...");
			xiami_listener.notifyPre(params);
			Log.v("SSPLog","notifyPre end...");
			
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_NEXT))
		{
			Log.v("SSPLog","notifyNext start...");
			xiami_listener.notifyNext(params);
			Log.v("SSPLog","notifyNext end...");
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_PLAY_MODE))
		{
			//定义播放模式
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("mode", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyPlayMode start..");
					xiami_listener.notifyPlayMode(params);
					Log.v("SSPLog","notifyPlayMode end..");
				}
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_EXIT))
		{
			Log.v("SSPLog","notifyExitApp start...");
			xiami_listener.notifyExitApp(params);
			Log.v("SSPLog","notifyExitApp end...");
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_ALBUM_LIST))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					// Stored as an Integer object; the branches that call intValue() first autobox
					// again, so every numeric entry in the Hashtable ends up as an Integer.
					params.put("pageNum", (Integer)params_obj[0]);
					Log.v("SSPLog","notifyAlbumList start..");
					xiami_listener.notifyAlbumList(params);
					Log.v("SSPLog","notifyAlbumList end..");
				}
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_ALBUM_SONG_LIST))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("albumId", (Integer)params_obj[0]);
					Log.v("SSPLog","notifyAlbumSongList start..");
					xiami_listener.notifyAlbumSongList(params);
					Log.v("SSPLog","notifyAlbumSongList end..");
				}
			    
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_ARTIST_LIST))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("pageNum", (Integer)params_obj[0]);
					Log.v("SSPLog","notifyArtistList start..");
					xiami_listener.notifyArtistList(params);
					Log.v("SSPLog","notifyArtistList end..");
				}
				
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_ARTIST_HOT_SONG))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "i");
				if(params_obj[0] instanceof Integer){
					params.put("artistId", ((Integer)params_obj[0]).intValue());
					Log.v("SSPLog","notifyArtistSongList start..");
					xiami_listener.notifyArtistSongList(params);
					Log.v("SSPLog","notifyArtistSongList end..");
				}
			}
		}
		else if(funcId.equalsIgnoreCase(FUNC_ID_GET_NET_IMAGE))
		{
			
			if(sspParams != null){
				String sspParam = sspParams[0];
				// "(is)" decodes a tuple, so index 0 is the int id and index 1 the URL string;
				// both types must match before anything is stored.
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "(is)");
				int id = -1;
				String url = null;
				if(params_obj[0] instanceof Integer && params_obj[1] instanceof String){
					id = ((Integer)params_obj[0]).intValue();
					url = (String)params_obj[1];
					params.put("id", id);
					params.put("url", url);
					Log.v("SSPLog","notifyGetNetImg start..");
					xiami_listener.notifyGetNetImg(params);
					Log.v("SSPLog","notifyGetNetImg end..");
				}
			}
		}else if(funcId.equalsIgnoreCase(FUNC_ID_GET_LOCAL_IMAGE))
		{
			if(sspParams != null){
				String sspParam = sspParams[0];
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "s");
				if(params_obj[0] instanceof String){
					params.put("songPath", (String)params_obj[0]);
					Log.v("SSPLog","notifyGetLocalImg start..");
					xiami_listener.notifyGetLocalImg(params);
					Log.v("SSPLog","notifyGetLocalImg end..");
				}
			}
		}else if(funcId.equalsIgnoreCase(FUNC_ID_PLAY_LOCAL_SONG))
		{
			
			if(sspParams != null){
				String sspParam = sspParams[0];
				// "(si)" puts the string first, which is the reverse of getnetimage's "(is)".
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "(si)");
				String localSongPath = null;
				int position;
				if(params_obj[0] instanceof String && params_obj[1] instanceof Integer){
					localSongPath = (String)params_obj[0];
					position = ((Integer)params_obj[1]).intValue();
					params.put("songPath", localSongPath);
					params.put("position", position);
					Log.v("SSPLog","notifyPlayLocalSong start..");
					xiami_listener.notifyPlayLocalSong(params);
					Log.v("SSPLog","notifyPlayLocalSong end..");
				}
			}
		}else if(funcId.equalsIgnoreCase(FUNC_ID_PLAY_SONG))
		{
			
			if(sspParams != null){
				String sspParam = sspParams[0];
				// Five ints in order: songId, source, radioClassId, id, position; the -1 starting
				// values never reach the Hashtable, because every put happens inside the type
				// check.
				Object[] params_obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(sspParam, "(iiiii)");
				int songId = -1;
				int source = -1;
				int radioClassId = -1;
				int id = -1;
				int position = -1;
				// Every one of the five must be an Integer; a single mismatch drops the whole
				// request.
				if(params_obj[0] instanceof Integer 
						&& params_obj[1] instanceof Integer 
						&& params_obj[2] instanceof Integer 
						&& params_obj[3] instanceof Integer 
						&& params_obj[4] instanceof Integer ){
					songId = ((Integer)params_obj[0]).intValue();
					source = ((Integer)params_obj[1]).intValue();
					radioClassId = ((Integer)params_obj[2]).intValue();
					id = ((Integer)params_obj[3]).intValue();
					position = ((Integer)params_obj[4]).intValue();
					
					params.put("songId", songId);
					params.put("source", source);
					params.put("radioClassId", radioClassId);
					params.put("id", id);
					params.put("position", position);
					Log.v("SSPLog","notifyPlayNetSong start..");
					xiami_listener.notifyPlayNetSong(params);
					Log.v("SSPLog","notifyPlayNetSong end..");
				}
			}
		}else if(funcId.equalsIgnoreCase(FUNC_ID_CONNECT_FAIL))
		{
			/**
			 * 连接断开的情况，通知修改连接状态，去掉遮罩
			 */
			Log.v("SSPLog","notifyConnectStatus 连接断开 去掉遮罩");
			// Only the connection flag is passed here, not the Hashtable, so the listener has no
			// flow ID to reply to.
			xiami_listener.notifyConnectStatus(notShowShadow);
			Log.v("SSPLog","notifyConnectStatus end");
		}else if(funcId.equalsIgnoreCase(FUNC_ID_GET_PLAY_MODE)){
			//获取播放模式
			Log.v("SSPLog","notifyGetPlayMode start");
			// The answer for this request goes through replyPlayMode, which always replies under
			// the "getplaymode" ID.
			xiami_listener.notifyGetPlayMode(params);
			Log.v("SSPLog","notifyGetPlayMode end");
		}
	}
	
	
	/**
	 * Builds one base-type handle from a type signature and matching arguments, then turns it into
	 * the string form used as a message parameter; e.g. ("(ii)", 1, 0) yields the serialized
	 * two-int tuple.
	 */
	private String getProtocolStr(String type, Object... args) {
		SSPProtocol protocol = SSPProtocol.getInstance();
		return protocol.getStr_x64(protocol.sspDataNewBaseType_x64(type, args));
	}
	
	//----------------------------replyToCar-----------------------------------
	
	/**
	 *  replyWakeUp:回复车机响应应用启动消息
	 */
	public void replyWakeUp()
	{
		String strMsg;
		Log.v("SSPLog","replyWakeUp start");
		// Flow ID 0 and an empty parameter array: the wakeup reply carries no data.
		strMsg = DataParser.createData(0, XIAMI_APP_ID, FUNC_ID_WAKE_UP, new String[0]);
		replay(strMsg);
		Log.v("SSPLog","replyWakeUp end");
		/**
		 * 连接成功的情况，通知修改连接状态，显示遮罩
		 */
		Log.v("SSPLog","notifyConnectStatus 显示遮罩..start");
		// The listener is called without a null check here, so replyWakeUp needs a listener
		// already set even when called directly.
		xiami_listener.notifyConnectStatus(showShadow);
		Log.v("SSPLog","notifyConnectStatus 显示遮罩..end");
		
	}
	
	/**
	 * The params object must be the Hashtable given to notifyRecommendSongList; nCount is passed
	 * through unchanged as the first field, and the element count is always taken from
	 * songs.size().
	 */
	public void replyRecommendSongList(Object params, int nCount, List<SongItem> songs){
		String callbackMsg = null;
		Log.v("SSPLog","replyRecommendSongList...");
		String funcID;
		int flowID;
		// A non-Hashtable argument throws ClassCastException here, before anything is sent.
		Hashtable hashtable = (Hashtable)params;
		
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			// The array handle collects one child tuple per item and is embedded in the outer
			// tuple through its "v" slot.
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			int resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String picURL;
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				picURL = songs.get(i).url;
				
				// Reading songs.get(i) on each pass walks the list by index, which for a linked
				// list re-walks it every time.
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, picURL));
			
			}
			
			// Example: nCount 50 with three songs encodes as (50, 3, [three "(isss)" tuples]); an
			// empty non-null list encodes as (50, 0, []).
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiv)", nCount, resultNum, hdlChild));
			
			Log.v("SSPLog","replyRecommendSongList....start");
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			replay(callbackMsg);
			Log.v("SSPLog","replyRecommendSongList....msg:"+ callbackMsg);
		}else
		{
			// When songs is null, this fixed, already serialized "(iiv)" value goes out instead:
			// the literal ints 1 and 0 and an empty array, whatever nCount was passed.
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","radiolist...spaceBaowen..start");
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(callbackMsg);
			Log.v("SSPLog","radiolist...spaceBaowen..end");
		}
		
		
	}
	/**
	 * Same layout and null handling as replyRecommendSongList, but answers notifyLocalSongList
	 * requests.
	 */
	public void replyLocalSongList(Object params, int nCount, List<SongItem> songs){
		String funcID;
		int flowID;
		String msg = null;
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			int resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String filePath;
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				// For local songs the url field holds a file path, which the car can later send
				// back in a getlocalimage or playlocalsong request.
				filePath = songs.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, filePath));
			}
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiv)", nCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyLocalSongList...Msg:" + msg);
		}
		else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyLocalSongList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyLocalSongList...spaceBaowen..end");
		}		
	}
	
	/**
	 * Paged variant: pageCount is inserted between nCount and the element count, so the outer
	 * tuple becomes "(iiiv)".
	 */
	public void replyCollectList(Object params, int nCount , int pageCount, List<CollectItem> collects){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		if(collects != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = collects.size();
			int collectId;
			String collectName;
			String author;
			String describe;
			String picURL;
			
			for(int i = 0 ; i < resultNum; i++){
				collectId = collects.get(i).collectId;
				collectName = collects.get(i).collectName;
				author = collects.get(i).author;
				describe = collects.get(i).describe;
				picURL = collects.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(issss)", collectId, collectName, author, describe, picURL));
			}
			
			// Example: nCount 40, pageCount 4 and ten collects encode as (40, 4, 10, [ten
			// "(issss)" tuples]).
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyCollectList...Msg:" + msg);
		}else
		{
			// The null-list fallback for paged replies has three ints (1, 0, 0) before the empty
			// array, matching the "(iiiv)" layout.
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyCollectList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyCollectList...spaceBaowen..end");
		}
	}
	
	/**
	 * Answers notifyCollectSongList with "(iiiv)", each song packed as "(isss)".
	 */
	public void replyCollectSongList(Object params, int nCount , int pageCount, List<SongItem> songs){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String url;
			
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				url = songs.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, url));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyCollectSongList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyCollectSongList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyCollectSongList...spaceBaowen..end");
		}
	}
	
	/**
	 * Unpaged: the outer tuple is "(iiv)" with no pageCount, like the recommend list.
	 */
	public void replyRankClassList(Object params, int nCount , List<RankItem> ranks){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		if(ranks != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = ranks.size();
			int rankclassId;
			String rankclassName;
			String song1;
			String song2;
			String song3;
			String song4;
			
			for(int i = 0 ; i < resultNum; i++){
				rankclassId = ranks.get(i).rankclassId;
				rankclassName = ranks.get(i).rankclassName;
				song1 = ranks.get(i).song1;
				song2 = ranks.get(i).song2;
				song3 = ranks.get(i).song3;
				song4 = ranks.get(i).song4;
				
				// Six fields per rank; a null song string is handed to the protocol as is.
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isssss)", rankclassId, rankclassName, song1, song2, song3, song4));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiv)", nCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyRankClassList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyRankClassList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyRankClassList...spaceBaowen..end");
		}
	}
	
	/**
	 * Answers notifyRankSongList with the paged "(iiiv)" layout of "(isss)" songs.
	 */
	public void replyRankSongList(Object params,int nCount ,int pageCount, List<SongItem> songs){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String url;
			
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				url = songs.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, url));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyRankSongList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyRankSongList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyRankSongList...spaceBaowen..end");
		}
	}
	
	/**
	 * Unpaged "(iiv)" reply whose elements are two-field "(is)" tuples.
	 */
	public void replyRadioClassList(Object params, int nCount , List<RadioClassItem> radios){
		
		
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		if(radios != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = radios.size();
			int radioclassId;
			String radioclassName;
			
			for(int i = 0 ; i < resultNum; i++){
				radioclassId = radios.get(i).radioclassId;
				radioclassName = radios.get(i).radioclassName;
				
				// Only the id and name of each class are sent.
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(is)", radioclassId, radioclassName));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiv)", nCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyRadioClassList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyRadioClassList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyRadioClassList...spaceBaowen..end");
		}
	}
	
	/**
	 * Paged "(iiiv)" reply whose elements are "(is)" tuples of radio id and name.
	 */
	public void replyRadioList(Object params, int nCount, int pageCount, List<RadioItem> radios){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
				
		if(radios != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = radios.size();
			int radioId;
			String radioName;
			
			for(int i = 0 ; i < resultNum; i++){
				radioId = radios.get(i).radioId;
				radioName = radios.get(i).radioName;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(is)", radioId, radioName));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyRadioList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyRadioList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyRadioList...spaceBaowen..end");
		}
	}
		
	/**
	 * Paged "(iiiv)" reply of "(issss)" album tuples.
	 */
	public void replyAlbumList(Object params, int nCount , int pageCount , List<AlbumItem> albums){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(albums != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = albums.size();
			int albumId;
			String albumName;
			String singerName;
			String time;
			String picURL;
			
			for(int i = 0 ; i < resultNum; i++){
				albumId = albums.get(i).albumId;
				albumName = albums.get(i).albumName;
				singerName = albums.get(i).singerName;
				time = albums.get(i).time;
				picURL = albums.get(i).url;
				
				// time goes out as a string, in the same position as describe in a collect tuple.
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(issss)", albumId, albumName, singerName, time, picURL));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyAlbumList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyAlbumList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyAlbumList...spaceBaowen..end");
		}
		
	}
		
	/**
	 * Answers notifyAlbumSongList with the paged "(iiiv)" layout of "(isss)" songs.
	 */
	public void replyAlbumSongList(Object params, int nCount, int pageCount, List<SongItem> songs){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String url;
			
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				url = songs.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, url));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyAlbumSongList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyAlbumSongList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyAlbumSongList...spaceBaowen..end");
		}
		
	}
	
	/**
	 * Paged "(iiiv)" reply of "(iss)" artist tuples.
	 */
	public void replyArtistList(Object params, int nCount, int pageCount , List<ArtistItem> artists){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(artists != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = artists.size();
			int artistId;
			String artistName;
			String picURL;
			
			for(int i = 0 ; i < resultNum; i++){
				artistId = artists.get(i).artistId;
				artistName = artists.get(i).artistName;
				picURL = artists.get(i).url;
				
				// Three fields per artist; the picture URL comes last.
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(iss)", artistId, artistName, picURL));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyArtistList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyArtistList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyArtistList...spaceBaowen..end");
		}
	}
	
	/**
	 * Answers notifyArtistSongList with the paged "(iiiv)" layout of "(isss)" songs.
	 */
	public void replyArtistSongList(Object params, int nCount , int pageCount , List<SongItem> songs){
		String funcID;
		int flowID;
		int resultNum;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		if(songs != null){
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 hdlChild = protocol.sspDataNewArrayType_x64();
			resultNum = songs.size();
			int songId;
			String songName;
			String singerName;
			String url;
			
			for(int i = 0 ; i < resultNum; i++){
				songId = songs.get(i).songId;
				songName = songs.get(i).songName;
				singerName = songs.get(i).singerName;
				url = songs.get(i).url;
				
				protocol.dataAddArrayType_x64(hdlChild, protocol.sspDataNewBaseType_x64("(isss)", songId, songName, singerName, url));
			}
			
			String str_x64 = protocol.getStr_x64(protocol.sspDataNewBaseType_x64("(iiiv)", nCount, pageCount, resultNum, hdlChild));
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{str_x64});
			
			replay(msg);
			
			Log.v("SSPLog","replyArtistSongList...Msg:" + msg);
		}else
		{
			String spaceBaowen = "{\"D\":1,\"T\":\"(iiiv)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":0,\"T\":\"i\",\"V\":0},{\"D\":1,\"T\":\"a\",\"V\":[]}]}"; 
			Log.v("SSPLog","replyArtistSongList...spaceBaowen..start");
			msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(msg);
			Log.v("SSPLog","replyArtistSongList...spaceBaowen..end");
		}
	}
	
	
	
	
	/**
	 * Answers a playpause request; unlike the list replies it has no null fallback, since it sends
	 * only two ints.
	 */
	public void replyPlayOrPause(Object params, int cmd , int playFlag){
		Log.v("SSPLog","replyPlayOrPause...start");
		String funcID;
		int flowID;
		String msg = null;
		
		Hashtable hashtable = (Hashtable)params;
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		// The payload is "(ii)" of cmd then playFlag, sent under the request's own funcID and
		// flowID.
		msg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{getProtocolStr("(ii)", cmd, playFlag)});
		//发送协议
		replay(msg);
		Log.v("SSPLog","replyPlayOrPause...Msg:" + msg);
	}
	
	//车机请求的本地图片，缩放后转成Base64编码，再回复给车机。
	public void replyLocalImgToCar(Object params, int nCount, String songPath, Bitmap bm)
	{
		// Sends "(iss)" of nCount, songPath and the Base64 PNG text; a null bitmap or an
		// IOException falls through to the empty fallback.
		String callbackMsg = null;
		String funcID;
		int flowID;
		Hashtable hashtable = (Hashtable)params;
		
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		String imgStr = null;
		if (bm != null ) {
			Log.v("SSPLog","replyLocalImgToCar...bitmap != null");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is first resized to exactly 100 by 100 pixels, whatever its aspect ratio,
			// so the encoded size stays small.
			bm = zoomImage(bm,100, 100); // 压缩图片
			// PNG is lossless, so Android ignores the quality value 70 for this format.
			bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
			try {
				baos.flush();
				byte[] imgData = baos.toByteArray();
				baos.close();
				// Base64.DEFAULT inserts line breaks into long output, so the image text carries
				// newlines.
				imgStr = Base64.encodeToString(imgData, Base64.DEFAULT);
			} catch (IOException e) {
				Log.v("SSPLog","IOException:" + e.getMessage());
			}
		}
		if(imgStr != null)
		{
			Log.v("SSPLog","replyLocalImgToCar...start");
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{getProtocolStr("(iss)", nCount, songPath, imgStr)});
			
			replay(callbackMsg);
			Log.v("SSPLog","replyLocalImgToCar...end");
		}else
		{
			// Fixed "(iss)" fallback with the int 1 and two empty strings; the caller's nCount and
			// songPath are not included.
			String spaceBaowen = "{\"D\":1,\"T\":\"(iss)\",\"V\":[{\"D\":0,\"T\":\"i\",\"V\":1},{\"D\":0,\"T\":\"s\",\"V\":\"\"},{\"D\":0,\"T\":\"s\",\"V\":\"\"}]}"; 
			Log.v("SSPLog","replyLocalImgToCar...spaceBaowen..start");
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{spaceBaowen});
			replay(callbackMsg);
			Log.v("SSPLog","replyLocalImgToCar...spaceBaowen..end");
		}	
	}

	//车机请求的网络图片，转成Base64编码，再回复给车机。
	public void replyNetImgToCar(Object params, int nCount, int position, Bitmap bitmap)
	{
		// Sends "(iis)" of nCount, position and the Base64 image; on failure it still echoes
		// nCount and position with an empty image string.
		String callbackMsg = null;
		String funcID;
		int flowID;
		Hashtable hashtable = (Hashtable)params;
		
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		
		String imgStr = null;
	
		if (bitmap != null ) {
			Log.v("SSPLog","replyNetImgToCar...bitmap != null");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Unlike replyLocalImgToCar there is no resize here, so a large bitmap produces a long
			// Base64 string.
			bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
			try {
				baos.flush();
				byte[] imgData = baos.toByteArray();
				baos.close();
				imgStr = Base64.encodeToString(imgData, Base64.DEFAULT);
			} catch (IOException e) {
				Log.v("SSPLog","IOException:" + e.getMessage());
			}
			
		}
		
		if(imgStr != null)
		{
			Log.v("SSPLog","replyNetImgToCar...start");
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{getProtocolStr("(iis)", nCount, position, imgStr)});
			
			replay(callbackMsg);
			Log.v("SSPLog","replyNetImgToCar...end");
		}else
		{
			Log.v("SSPLog","replyNetImgToCar...failBaowen..start");
			// The failure reply is built through the protocol rather than a fixed string, so the
			// car still gets back the position it asked for.
			callbackMsg = DataParser.createData(flowID, XIAMI_APP_ID, funcID, new String[]{getProtocolStr("(iis)", nCount, position, "")});
			
			replay(callbackMsg);
			Log.v("SSPLog","replyNetImgToCar...failBaowen..end");
		}
		
		
	}
	
	/**
	 * Sent without any incoming request, so there is no flow ID to echo; it uses 0 and the
	 * "phoneplpa" function ID.
	 */
	public void sendPlayOrPause(int cmd,int playFlag){
		String msg = null;
		Log.v("SSPLog","sendPlayOrPause...start...");
		
		// 0 fills the flow ID slot of createData, as in replyWakeUp and sendSongInfo.
		int startFlag = 0;
		
		String funcID = FUNC_ID_PHONE_PL_PA;
		String params = null;
		params = getProtocolStr("(ii)", cmd, playFlag);
		msg = DataParser.createData(startFlag, XIAMI_APP_ID, funcID, new String[]{params});
		//发送协议
		replay(msg);
		Log.v("SSPLog","sendPlayOrPause...msg:" + msg);
	}
	
	
	/**
	 * Reads flowID from the request Hashtable but sends under the fixed "getplaymode" ID, so the
	 * reply is labeled the same whether the request was mode or getplaymode.
	 */
	public void replyPlayMode(Object params, int cmd , int playModeFlag){
		Log.v("SSPLog","replyPlayMode...start...");
		String funcID;
		int flowID;
		String msg = null;
		Hashtable hashtable = (Hashtable)params;
		
		funcID = (String)hashtable.get("funcID");
		flowID = ((Integer)hashtable.get("flowID")).intValue();
		// The payload is "(ii)" of cmd then playModeFlag; the funcID read from the Hashtable is
		// not used in the message.
		msg = DataParser.createData(flowID, XIAMI_APP_ID, FUNC_ID_GET_PLAY_MODE, new String[]{getProtocolStr("(ii)", cmd, playModeFlag)});
		//发送协议
		replay(msg);
		Log.v("SSPLog","replyPlayMode...msg:" + msg);
	}
	
	 /** 
	  * 发送歌曲信息：首字段、播放标识、当前进度、总时长、歌名、歌手、URL
	  */
	
	
	public void sendSongInfo(int startFlag, InfoItem info){
		String msg = null;
		// Flow ID 0 marks an unprompted push; startFlag leads the "(iiiisss)" tuple, then
		// playFlag, curTime, totalTime, songName, singerName, url. A null info throws before
		// anything is sent.
		msg = DataParser.createData(0 , XIAMI_APP_ID, FUNC_ID_SONG_INFO, new String[]{getProtocolStr("(iiiisss)", startFlag, info.playFlag , info.curTime, info.totalTime, info.songName, info.singerName, info.url)});
		
		replay(msg);
		Log.v("SSPLog", "sendProgramInfo...end");
		Log.v("SSPLog", "sendProgramInfo...Msg:" + msg);
	}
	
	/*
	 * 添加缩放图片功能
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// Scales each axis on its own to reach exactly newWidth by newHeight; the aspect ratio is
		// not kept.
		Bitmap bitmap = null;
		// 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Example: a 400 by 200 bitmap zoomed to 100 by 100 gives scaleWidth 0.25 and scaleHeight
        // 0.5, so the width shrinks more than the height.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap applies the matrix to the full source area; the final true turns on
        // filtering, which smooths the scaled pixels.
        bitmap = Bitmap.createBitmap(bgimage,0,0 , (int) width, (int) height, matrix, true);
        
        return bitmap;
	}

}
