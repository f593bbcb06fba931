/*
 * Logging contract: one method that takes the calling class and any number of message parts.
 */
package TeltaVel;

public interface Logger
{
	public void log(Class<?> clazz, Object... msg);
}
