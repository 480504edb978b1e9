package lorlenex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the methods that read and write checkpoint state to preferences.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Checkpoint {

}
