/*
 * Decides when to ask the user to rate the app, keeping a first-launch time, a check counter, a
 * decline counter and a rated flag in the given Preferences under fixed keys. Callers ask
 * shouldPrompt and report the answer through onDeclined or onRated. Each change is written back at
 * once through save.
 */
package rating;

import com.badlogic.gdx.Preferences;

public class RateReminder {

    private Preferences prefs;
    private long firstLaunchTime;
    private int judgeCount;
    private int declinedCount;
    private boolean isRated;

    // Reminder interval in units of 12 hours
    private static int reminderInterval = 3;
    //当启动app4次后
    private static int maxJudgeCount = 4;

    //Make it true if you want to force it
    private boolean forceReminder = false;

    public RateReminder(Preferences prefs) {
        this.prefs = prefs;
        firstLaunchTime = prefs.getLong("dateFirstLaunch", 0);
        judgeCount = prefs.getInteger("judgeCount", 0);
        declinedCount = prefs.getInteger("declinedCount", 0);
        isRated = prefs.getBoolean("isRated", false);

        // On the very first run, the current time is stored so the wait counts from this first
        // construction.
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            save();
        }
    }

    private int getDeclinedCount() {
        return declinedCount;
    }

    private boolean isRated() {
        return isRated;
    }

    public void onDeclined() {
        declinedCount++;
        save();
    }

    public boolean shouldJudge() {
        if (forceReminder) {
            // Backdates the first launch by the full interval plus one second, so the time test
            // below passes.
            firstLaunchTime = System.currentTimeMillis() - reminderInterval * 1000 * 60 * 60 * 12 - 1000;
        }
        // Every call counts and is persisted, so the fourth check returns true even before the
        // wait has passed.
        judgeCount++;
        save();
        // 3 * 12 hours is 36 hours, which is 129,600,000 ms and fits in an int.
        if (System.currentTimeMillis() >= firstLaunchTime + (reminderInterval * 1000 * 60 * 60 * 12)) {
            return true;
        }

        if (judgeCount >= maxJudgeCount) {
            return true;
        }
        return false;
    }

    public boolean shouldPrompt() {
        if (isRated()) {
            return false;
        }
        // After two declines everything resets and the wait starts again from now.
        if (getDeclinedCount() >= 2) {
            declinedCount = 0;
            judgeCount = 0;
            firstLaunchTime = System.currentTimeMillis();
            save();
            return false;
        }

        if (shouldJudge()) {
            return true;
        } else {
            return false;
        }
    }

    public void onRated() {
        isRated = true;
        save();
    }

    public void save() {
        prefs.putLong("dateFirstLaunch", firstLaunchTime);
        prefs.putInteger("judgeCount", judgeCount);
        prefs.putInteger("declinedCount", declinedCount);
        prefs.putBoolean("isRated", isRated);
        // flush writes the four values to storage; before it, the put calls are only pending in
        // the Preferences.
        prefs.flush();
    }
}
