/*
 * Writes formatted messages to standard output when print is called. It does not override
 * isInfoEnabled, so log calls on it print nothing.
 */
package TeltaVel;

public class ConsoleLogger extends AbstractLogger
{
	@Override
	public void print(Class<?> clazz, Object... msg)
	{
		System.out.println(formatMessage(clazz, msg));
	}
}
