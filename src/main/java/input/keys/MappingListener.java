package input.keys;

import moe.heroman.eventtest.auth.MappingToken;

/** MappingListener — told when the active key mapping changes (null: no mapping). */
public interface MappingListener {
    void applyMapping(MappingToken token);
}
