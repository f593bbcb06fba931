/*
 * Base for loggers: log passes the message to the subclass's print only when isInfoEnabled is
 * true, and formatMessage builds the text behind a class tag such as "[Foo]:".
 */
package TeltaVel;

public abstract class AbstractLogger implements Logger
{
	public void log(Class<?> clazz, Object... msg)
	{
		if (isInfoEnabled()) {
			print(clazz, msg);
		}
	}
	
	public String getTag(Class<?> clazz)
	{
		return "[" + clazz.getSimpleName() + "]:";
	}
	
	/**
	 * Returns false here, so log prints nothing unless a subclass overrides this method.
	 */
	public boolean isInfoEnabled()
	{
		return false;
	}
	
	protected abstract void print(Class<?> clazz, Object... msg);
	
	public String formatMessage(Class<?> clazz, Object... msg)
	{
		// A single argument is appended with no trailing space. Zero or several arguments take the
		// loop, where each part gets a space after it, e.g. ("a", 1) gives "[Foo]:a 1 " and no
		// arguments give just the tag.
		if(msg.length == 1){
			return getTag(clazz)+msg[0];
		}
		
		StringBuilder msgBuilder = new StringBuilder();
		msgBuilder.append(getTag(clazz));
		for(Object arg : msg){
			msgBuilder.append(arg).append(' ');
		}
		
		return msgBuilder.toString();
	}
}
