/*
 * Runs the game. create sets up the storage folders, loads the player's saved progress into
 * AppConfig, loads sounds and opens a loading screen with a new AssetManager. Screens are kept on
 * a stack so pushScreen can later return to the covered screen. The static notify methods pass
 * events to a platform GameListener when one is set and do nothing otherwise.
 */
package app;

import app.crossword.FeedbackManager;
import app.screens2.LoadingScreen;
import model.PlayerStore;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.PurchaseManager;

import java.util.Stack;

public class CrosswordGame extends Game {

	public static GameListener listener;
	public static CrosswordGame instance;
	public PurchaseManager purchases;

	public static void notifyStarted () {
		if(listener != null){
			listener.onPause();
		}
	}

	public static void notifyFileOpened (FileHandle file) {
		if(listener != null){
			listener.onFileOpened(file);
		}
	}

	public static void notifyStopped () {
		if(listener != null){
			listener.onStart();
		}
	}

	public static void notifyMessage (String text) {
		if(listener != null){
			listener.onMessage(text);
		}
	}

	public static void notifyCount(int count){
		if(listener != null){
			listener.onTime(count);
		}
	}

	public static void notifyReset(){
		if(listener != null){
			listener.onReset();
		}
	}

	public static void setCallback(GameListener.Callback callback) {
		if(listener != null){
			listener.onCallback(callback);
		}
	}

	private AssetManager assets;

	/**
	 * Holds the screens covered by pushScreen; they are not disposed until popScreen brings them
	 * back or dispose runs.
	 */
	private Stack<Screen> screenStack = new Stack<Screen>();
	private boolean initialized = false;

	@Override
	public void create () {
		instance = this;
		AppConfig.initDirs();
		AppConfig.playerStore = new PlayerStore();
		AppConfig.playerStore.load();

		FeedbackManager.getInstance().loadSounds();
		assets = new AssetManager();
		setScreen(new LoadingScreen(this, assets));
	}

	@Override
	public void dispose () {
		super.dispose();
		getScreen().dispose();
		while(!screenStack.empty()) {
			Screen s = screenStack.pop();
			if (s != null) {
				s.dispose();
			}
		}
		// Assets are disposed only once loading has finished.
		if(assets != null && assets.isFinished()){
			assets.dispose();
		}
		FeedbackManager.getInstance().dispose();
	}

	/**
	 * The current screen is disposed only after the previous one is shown; with an empty stack,
	 * pop throws EmptyStackException.
	 */
	public void popScreen() {
		Screen s = getScreen();
		setScreen(screenStack.pop());
		s.dispose();
	}

	public void pushScreen(Screen s) {		
		screenStack.push(getScreen());
		setScreen(s);
	}

	/**
	 * Unlike popScreen, this leaves the stack as it is.
	 */
	public void replaceScreen(Screen s) {
		getScreen().dispose();
		setScreen(s);
	}
}
