/*
 * Builds CmdPortOrder objects for the command port. Each create method puts the command string of
 * one CmdPortCmdType in front of its argument and copies that type's priority into the order.
 * Object overloads first turn their argument into text through convertToString, then pass it to
 * the String overload. convertToString accepts String, Integer, Double, Float and Boolean and
 * throws UnsupportedTypeException for other types. No state is kept between calls, and static
 * helpers expose the same conversion and build comma-separated lists.
 */
package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdGen;
import com.j3d.comm.exceptions.UnsupportedTypeException;

public class CmdPortCmdGenerator implements CmdPortCmdGen
{

    @Override
    public CmdPortOrder createGetCmd(final Object msg) throws UnsupportedTypeException
    {
	return createGetCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createGetCmd(final String msg)
    {
	String tmpCmd = "";

	// No separator is inserted, so msg follows the Get command string directly.
	tmpCmd = tmpCmd.concat(CmdPortCmdType.Get.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	// The priority is copied from the command type so the order carries it into the communicator's
	// PriorityBlockingQueue.
	order.prio = CmdPortCmdType.Get.prio();

	return order;
    }

    @Override
    public CmdPortOrder createGetBinportCmd(final Object msg) throws UnsupportedTypeException
    {
	return createGetBinportCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createGetBinportCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.GetBinport.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.GetBinport.prio();

	return order;
    }

    @Override
    public CmdPortOrder createGetBinportFileCmd(final Object msg) throws UnsupportedTypeException
    {
	return createGetBinportFileCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createGetBinportFileCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.GetBinportFile.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.GetBinportFile.prio();

	return order;
    }

    @Override
    public CmdPortOrder createPutBinportFileCmd(final Object msg) throws UnsupportedTypeException
    {
	return createPutBinportFileCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createPutBinportFileCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.PutBinportFile.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.PutBinportFile.prio();

	return order;
    }

    /**
     * Creates a SET command.
     *
     * Converts and joins strings with a spacing.
     *
     * @param param The parameter of the command.
     * @param value The value the parameter should be set to.
     * @return configuration of CmdPortOrder for SET command.
     */
    @Override
    public CmdPortOrder createSetCmd(final Object param, final Object value) throws UnsupportedTypeException
    {
	// Both arguments go through convertToString first, so an unsupported type in either one throws
	// before any order is built; e.g. ("speed", 5) becomes the strings "speed" and "5".
	return createSetCmd(convertToString(param), convertToString(value));
    }

    /**
     *
     * Creates a SET command.
     *
     * Concatenates string and separates with a space for command.
     *
     * @param param The parameter to be set.
     * @param value The value for the parameter.
     * @return
     */
    @Override
    public CmdPortOrder createSetCmd(final String param, final String value)
    {
	String tmpCmd = "";

	// Only one space is added, between param and value; e.g. param "speed" and value "5" give the
	// Set command string followed by "speed 5".
	tmpCmd = tmpCmd.concat(CmdPortCmdType.Set.cmd()).concat(param).concat(" ").concat(value);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.Set.prio();

	return order;
    }

    @Override
    public CmdPortOrder createDoTriggerCmd(final Object msg) throws UnsupportedTypeException
    {
	return createDoTriggerCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createDoTriggerCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.DoTrigger.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.DoTrigger.prio();

	return order;
    }

    @Override
    public CmdPortOrder createAddWatchParamCmd(final Object msg) throws UnsupportedTypeException
    {
	return createAddWatchParamCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createAddWatchParamCmd(final String cmdKey)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.WatchAddParam.cmd()).concat(cmdKey);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.WatchAddParam.prio();

	return order;
    }

    @Override
    public CmdPortOrder createAddWatchTriggerCmd(final Object msg) throws UnsupportedTypeException
    {
	return createAddWatchTriggerCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createAddWatchTriggerCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.WatchAddTrigger.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.WatchAddTrigger.prio();

	return order;
    }

    @Override
    public CmdPortOrder createAddWatchUploadCmd(final Object msg) throws UnsupportedTypeException
    {
	return createAddWatchUploadCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createAddWatchUploadCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.WatchAddUpload.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.WatchAddUpload.prio();

	return order;
    }

    @Override
    public CmdPortOrder createDelWatchCmd(final Object msg) throws UnsupportedTypeException
    {
	return createDelWatchCmd(convertToString(msg));
    }

    @Override
    public CmdPortOrder createDelWatchCmd(final int msg)
    {
	// The int overload skips convertToString; e.g. 7 becomes "7" through String.valueOf.
	return createDelWatchCmd(String.valueOf(msg));
    }

    @Override
    public CmdPortOrder createDelWatchCmd(final String msg)
    {
	String tmpCmd = "";

	tmpCmd = tmpCmd.concat(CmdPortCmdType.WatchDelete.cmd()).concat(msg);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.WatchDelete.prio();

	return order;
    }

    @Override
    public CmdPortOrder createGetServicetypeListCmd()
    {
	String tmpCmd = "";

	// With no argument, the order's text is only the GetServicetypeList command string.
	tmpCmd = tmpCmd.concat(CmdPortCmdType.GetServicetypeList.cmd());

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.GetServicetypeList.prio();

	return order;
    }

    @Override
    public CmdPortOrder createServicetypeListCmd(final Object[] parameterObjectList) throws UnsupportedTypeException, NullPointerException
    {
	// A null array is rejected here, while each element is still checked by convertToString, which
	// throws for unsupported types.
	if (parameterObjectList == null)
	{
	    throw new NullPointerException("ParameterList in createServicetypeListCmd is null");
	}

	String[] s = new String[parameterObjectList.length];

	for (int i = 0; i < parameterObjectList.length; i++)
	{
	    // Converting element by element keeps positions, so s[i] matches parameterObjectList[i] in
	    // the joined list.
	    s[i] = convertToString(parameterObjectList[i]);
	}

	return createServicetypeListCmd(s);
    }

    @Override
    public CmdPortOrder createServicetypeListCmd(final String[] parameterStringList)
    {
	String tmpCmd = "";

	// This overload takes the Get command string and Get priority; e.g. {"a", "b"} gives the Get
	// command string followed by "a,b".
	tmpCmd = tmpCmd.concat(CmdPortCmdType.Get.cmd()).concat(toStringList(parameterStringList));

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = CmdPortCmdType.Get.prio();

	return order;
    }

    @Override
    public CmdPortOrder createLockCmd(final CmdPortCmdType cmdT, final Object cmdKey) throws UnsupportedTypeException
    {
	return createLockCmd(cmdT, convertToString(cmdKey));
    }

    @Override
    public CmdPortOrder createLockCmd(final CmdPortCmdType cmdT, final String cmdKey)
    {
	String tmpCmd = "";

	// Command string and priority both come from the type the caller passes, so one method serves
	// any lock variant of CmdPortCmdType.
	tmpCmd = tmpCmd.concat(cmdT.cmd()).concat(cmdKey);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = cmdT.prio();

	return order;
    }

    /**
     * Types are tested in a fixed order, and the numeric cases use String.valueOf, so 2.5 becomes
     * "2.5" and a Double 1.0 becomes "1.0". Any other type, such as Long or Short, ends in
     * UnsupportedTypeException naming its class.
     */
    private static String convertToString(final Object param) throws UnsupportedTypeException
    {
	if (param instanceof String)
	{
	    return (String) param;
	} else if (param instanceof Integer)
	{
	    return String.valueOf((Integer) param);
	} else if (param instanceof Double)
	{
	    return String.valueOf((Double) param);
	} else if (param instanceof Float)
	{
	    return String.valueOf((Float) param);
	} else if (param instanceof Boolean) 
	{
        return String.valueOf((Boolean) param);
    }
	else
	{
	    throw new UnsupportedTypeException("Trying to convert unsupported parameter type to String: " + param.getClass().getName());
	}
    }

    /**
     * Creates a default CmdPortOrder.
     *
     * This method creates a CmdPortOrder by concatenating the command string in
     * CmdPortCmdType with the parameter.
     *
     * Only use this with objects of type string.
     *
     * @param type The used Command like Get, Set, SetWatch
     * @param param The command parameter.
     * @return configuration of CmdPortOrder.
     */
    public static CmdPortOrder createDefaultCmd(final CmdPortCmdType type, final String param)
    {
	String tmpCmd = "";

	// Same composition the instance methods use, but callable without a generator instance and
	// with any command type.
	tmpCmd = tmpCmd.concat(type.cmd()).concat(param);

	CmdPortOrder order = new CmdPortOrder();

	order.cmd = tmpCmd;
	order.prio = type.prio();

	return order;
    }

    public static String convertParamToString(final Object param) throws UnsupportedTypeException
    {
	return convertToString(param);
    }

    public static String convertParamListToStringList(final Object[] params) throws UnsupportedTypeException
    {
	// Starting from null marks the first element, so {1, true} gives "1,true", and an empty array
	// returns null rather than an empty string.
	String s = null;

	for (Object param : params)
	{
	    if (s == null)
	    {
		s = convertToString(param);
	    } else
	    {
		s = s.concat(",".concat(convertToString(param)));
	    }
	}

	return s;
    }

    public static String toStringList(final String[] params)
    {
	String s = "";

	for (String param : params)
	{
	    // The emptiness test marks the first element, so a leading empty string is replaced by the
	    // next element without a comma: {"", "a"} yields "a", while {"a", "b"} yields "a,b" and an
	    // empty array yields "".
	    if (s.isEmpty())
	    {
		s = param;
	    } else
	    {
		s = s.concat(",".concat(param));
	    }
	}

	return s;
    }

}
