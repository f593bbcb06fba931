/*
 * Global logger used by the RPC client; the field is public and mutable, so any code can swap in
 * another Logger.
 */
package TeltaVel;

public class LoggerHolder
{
	public static Logger logger = new ConsoleLogger();
}
