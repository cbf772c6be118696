package reflect.support;

import java.io.Serializable;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds either an app-compat value (kind == 0) or a compiled pattern (kind == 1).
 */
public final class Regex implements Serializable {

    /**
     * kind records what value holds. Methods cast value by kind, and matchAt(int, String) needs kind == 1.
     */
    public final int kind;
    public Object value;

    public Regex()
    {
        kind = 0;
    }

    public Regex(String pattern)
    {
        kind = 1;
        Pattern nativePattern = Pattern.compile( pattern );
        value = nativePattern;
    }

    // Matches the pattern starting exactly at startIndex, without requiring it to reach the end.
    public MatchResult matchAt( int startIndex, String input )
    {
        // Transparent bounds let lookaround see text before startIndex. Non-anchoring bounds stop
        // ^ and $ matching at the region edges. Returns null when nothing matches at startIndex.
        Matcher matcher = ( (Pattern) value ).matcher( input ).useAnchoringBounds( false ).useTransparentBounds( true ).region( startIndex, input.length() );
        if ( matcher.lookingAt() )
            return matcher.toMatchResult();
        return null;
    }

    public String toString() {
        switch ( kind ) {
            case 0:
                // The no-argument constructor never sets value, so this may print "null".
                return String.valueOf( value );
            default:
                String result = ( (Pattern)value ).toString();
                return result;
        }
    }
}
