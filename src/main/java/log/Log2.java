/*
 * Both levels print the same "crossword:"-prefixed line to standard output.
 */
package log;

public abstract class Log2 {

    public static void logInfo(String text){
        System.out.println("crossword:" + text);
    }

    public static void logWarning(String text){
        System.out.println("crossword:" + text);
    }
}
