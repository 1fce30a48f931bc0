/*
 * Works out completion counts, percentages, the next unsolved level and display names for level
 * packs from the player store. A level's id is its pack times 100 plus its index. Only the
 * unlocked levels of a pack are scanned, so every figure here ignores locked levels.
 */
package app.crossword;

import app.AppConfig;

public abstract class PackProgress
{
    public static int countCompleted( int pack )
    {
        int solved = 0;
        int levels = AppConfig.playerStore.getUnlockedSize( pack );
        for( int level = 0; level < levels; level++ ) {
            // Pack 2, level 5 gives id 205. Ids stay distinct only while a pack has at most 100
            // unlocked levels.
            int levelId = pack * 100 + level;
            if( AppConfig.playerStore.isLevelFinished( levelId ) ) {
                solved++;
            }
        }
        return solved;
    }

    public static int countAllCompleted()
    {
        int solved = 0;
        for( int pack = 0; pack < AppConfig.getWorldCount(); pack++ ) {
            solved += countCompleted( pack );
        }
        return solved;
    }

    /**
     * Returns the id of the first unfinished unlocked level in pack order, or -1 when every
     * unlocked level in every pack is finished.
     */
    public static int findFirstUnsolved()
    {
        for( int pack = 0; pack < AppConfig.getWorldCount(); pack++ ) {
            int next = firstUnsolvedInPack( pack );
            if( next >= 0 ) {
                return next;
            }
        }
        return -1;
    }

    public static int firstUnsolvedInPack( int pack )
    {
        int levels = AppConfig.playerStore.getUnlockedSize( pack );
        for( int level = 0; level < levels; level++ ) {
            int levelId = pack * 100 + level;
            if( !AppConfig.playerStore.isLevelFinished( levelId ) ) {
                return levelId;
            }
        }
        return -1;
    }

    public static float percentComplete( int pack )
    {
        int levels = AppConfig.playerStore.getUnlockedSize( pack );
        // Guards the division, so a pack with no unlocked levels reports 0 percent. For example, 3
        // finished out of 12 unlocked gives 25.0.
        if( levels <= 0 ) {
            return 0;
        }
        return ( 100f * countCompleted( pack ) ) / (float) levels;
    }

    public static String packName( int pack )
    {
        // Without the large flag, packs are numbered from one, so pack 0 reads Pack 1. With it,
        // packs after the ten named ones fall back to Collection N.
        if( !AppConfig.large ) {
            return "Pack " + ( pack + 1 );
        }
        switch( pack ) {
            case 0:
                return "101 Easy";
            case 1:
                return "Hard Beginner";
            case 2:
                return "Easy Intermediate";
            case 3:
                return "Hard Intermediate";
            case 4:
                return "Quick A";
            case 5:
                return "Quick B";
            case 6:
                return "Classic Easy A+";
            case 7:
                return "Classic Easy B+";
            case 8:
                return "Mini A";
            case 9:
                return "Mini B";
            default:
                return "Collection " + ( pack + 1 );
        }
    }
}
