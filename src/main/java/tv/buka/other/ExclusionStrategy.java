/*
 * Lets a Gson-based serializer ask whether to skip a given field or a whole class.
 */
package tv.buka.other;

import com.google.gson.FieldAttributes;

public interface ExclusionStrategy {

	public boolean shouldSkipField(FieldAttributes f);


	public boolean shouldSkipClass(Class<?> clazz);
}
