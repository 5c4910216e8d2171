/*
 * Twenty-four music callbacks for song lists, ranks, radio, albums, artists, images and playback
 * control. All but two receive one untyped params object; notifyWakeUp takes nothing and
 * notifyConnectStatus takes only an int status.
 */
package com.neusoft.ssp.api;

public interface XIAMI_RequestListener {

	public void notifyWakeUp();

	public void notifyRecommendSongList(Object params);

	public void notifyLocalSongList(Object params);

	public void notifyCollectList(Object params);

	public void notifyCollectSongList(Object params);

	public void notifyRankClassList(Object params);

	public void notifyRankSongList(Object params);

	public void notifyRadioClassList(Object params);

	public void notifyRadioList(Object params);

	public void notifyPlayOrPause(Object params);

	public void notifyPre(Object params);

	public void notifyNext(Object params);

	/**
	 * notifyPlayMode and notifyGetPlayMode are separate callbacks, so an implementer must supply
	 * both.
	 */
	public void notifyPlayMode(Object params);

	public void notifyExitApp(Object params);

	public void notifyAlbumList(Object params);

	public void notifyAlbumSongList(Object params);

	public void notifyArtistList(Object params);

	public void notifyArtistSongList(Object params);

	public void notifyGetNetImg(Object params);

	public void notifyGetLocalImg(Object params);

	public void notifyPlayLocalSong(Object params);

	public void notifyPlayNetSong(Object params);

	public void notifyConnectStatus(int status);

	public void notifyGetPlayMode(Object params);
}
