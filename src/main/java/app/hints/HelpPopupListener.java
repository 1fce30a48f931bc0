package app.hints;

/**
 * Actions of the hint popup that CrosswordView.showPopup opens.
 */
public interface HelpPopupListener {
    void onPuzzleRevealed();

    void onClosed();

    void onShowResults();

    void onLetterRevealed();

    void onWatchAd();

    void onResetRequested();
}
