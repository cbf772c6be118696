package reflect.support;

import java.io.Serializable;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds either an app-compat value (a == 0) or a compiled pattern (a == 1).
 */
public final class h_2 implements Serializable {

    /**
     * a records what b holds. Methods cast b by kind, and a(int, String) needs a == 1.
     */
    public final int a;
    public Object b;

    public h_2()
    {
        a = 0;
    }

    public h_2(String pattern)
    {
        a = 1;
        Pattern nativePattern = Pattern.compile( pattern );
        b = nativePattern;
    }

    // Matches the pattern starting exactly at startIndex, without requiring it to reach the end.
    public MatchResult a( int startIndex, String input )
    {
        // Transparent bounds let lookaround see text before startIndex. Non-anchoring bounds stop
        // ^ and $ matching at the region edges. Returns null when nothing matches at startIndex.
        Matcher matcher = ( (Pattern) b ).matcher( input ).useAnchoringBounds( false ).useTransparentBounds( true ).region( startIndex, input.length() );
        if ( matcher.lookingAt() )
            return matcher.toMatchResult();
        return null;
    }

    public String toString() {
        switch ( a ) {
            case 0:
                // The no-argument constructor never sets b, so this may print "null".
                return String.valueOf( b );
            default:
                String result = ( (Pattern)b ).toString();
                return result;
        }
    }
}
