package utils.common;

public interface IApp {
	public void updateCLib(String paths, String version);
	public void showLoading();
	public void hideLoading();
	public void installApk(String path);
	public void exitGame();
	public void onNativeCrashed();
	public void payCallback(boolean success);
}
