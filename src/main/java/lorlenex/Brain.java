/*
 * Serializable behaviour ticked with its parent Gidrah, exposing and removing child Gidrahs.
 */
package lorlenex;

import java.io.Serializable;

import lorlenex.entities.Gidrah;

public interface Brain extends Serializable {

	void tick(Gidrah parent);
	Gidrah getFirstChild();
	void removeChild(Gidrah e);
}
