package cn.rentefen.zhenchang.player;

/**
 * Callbacks a player page implements: lifecycle events, a track change, and a playback tick
 * carrying an offset.
 */
public interface PlayerPageBase {	
	public void onResume();
	public void onPause();
	public void onDestroy();
	
	public void PlayModelChange(PlayModel paramPlayModel);
	public void timeChange(PlayModel paramPlayModel, long offset);
}
