/*
 * Builds CmdPortOrder objects for the command port: each create method takes the prefix and
 * priority from one CmdPortCmdType constant, appends its argument text if it has one, and stores
 * both in a new order. Every Object overload first turns its argument into text through
 * convertToString, which accepts only String, Integer, Double, Float and Boolean, and then
 * delegates to the matching String overload. The class holds no state, so one instance can build
 * any number of orders. The static helpers give the same prefixing and comma joining to callers
 * that have no instance, such as CmdPortSendUdpSingle.
 */
package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdGen;
import com.j3d.comm.exceptions.UnsupportedTypeException;

public class CmdPortCmdGenerator implements CmdPortCmdGen{




	@Override
	public CmdPortOrder createGetCmd(Object param) throws UnsupportedTypeException{
		// Conversion happens before delegation, so an unsupported type such as Long throws
		// UnsupportedTypeException and no order is built, while Integer 5 becomes "5" and is
		// passed to the String overload.
		return this.createGetCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createGetCmd(String param){
		// The order text is the prefix followed directly by param with no separator, so param must
		// already hold exactly what belongs after the prefix; a null param makes concat throw
		// NullPointerException.
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.Get.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		// Priority comes from the same enum constant as the prefix, so changing a command type's
		// priority there changes it for every order built here.
		order.prio = CmdPortCmdType.Get.prio();

		return order;
	}
	
	


	@Override
	public CmdPortOrder createGetBinportCmd(Object param) throws UnsupportedTypeException{
		return this.createGetBinportCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createGetBinportCmd(String param){
		String cmd = "";
		// Same layout as createGetCmd, with the GetBinport prefix and priority.
		cmd = cmd.concat(CmdPortCmdType.GetBinport.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.GetBinport.prio();

		return order;
	}







	@Override
	public CmdPortOrder createGetBinportFileCmd(Object param) throws UnsupportedTypeException{
		return this.createGetBinportFileCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createGetBinportFileCmd(String param){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.GetBinportFile.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.GetBinportFile.prio();

		return order;
	}



	
	@Override
	public CmdPortOrder createPutBinportFileCmd(Object param) throws UnsupportedTypeException{
		return this.createPutBinportFileCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createPutBinportFileCmd(String param){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.PutBinportFile.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.PutBinportFile.prio();

		return order;
	}
	



	@Override
	public CmdPortOrder createSetCmd(Object key, Object param) throws UnsupportedTypeException{
		// Key and value are converted separately, and either one being of an unsupported type
		// throws before any text is joined.
		return createSetCmd(convertToString(key), convertToString(param));
	}


	@Override
	public CmdPortOrder createSetCmd(String key, String param){
		String cmd = "";
		// Unlike the single-argument commands, key and value are separated by one space: key
		// "gain" and param 5 give the Set prefix followed by "gain 5".
		cmd = cmd
		.concat(CmdPortCmdType.Set.cmd())
		.concat(key)
		.concat(" ")
		.concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.Set.prio();

		return order;
	}




	@Override
	public CmdPortOrder createDoTriggerCmd(Object param) throws UnsupportedTypeException{
		return createDoTriggerCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createDoTriggerCmd(String param){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.DoTrigger.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.DoTrigger.prio();

		return order;
	}




	@Override
	public CmdPortOrder createAddWatchParamCmd(Object cmdKey) throws UnsupportedTypeException{
		return createAddWatchParamCmd(convertToString(cmdKey));
	}


	@Override
	public CmdPortOrder createAddWatchParamCmd(String cmdKey){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.WatchAddParam.cmd()).concat(cmdKey);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.WatchAddParam.prio();

		return order;
	}




	@Override
	public CmdPortOrder createAddWatchTriggerCmd(Object param) throws UnsupportedTypeException{
		return createAddWatchTriggerCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createAddWatchTriggerCmd(String param){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.WatchAddTrigger.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.WatchAddTrigger.prio();

		return order;
	}




	@Override
	public CmdPortOrder createAddWatchUploadCmd(Object param) throws UnsupportedTypeException{
		return createAddWatchUploadCmd(convertToString(param));
	}


	@Override
	public CmdPortOrder createAddWatchUploadCmd(String param){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.WatchAddUpload.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.WatchAddUpload.prio();

		return order;
	}




	@Override
	public CmdPortOrder createDelWatchCmd(Object id) throws UnsupportedTypeException{
		return this.createDelWatchCmd(convertToString(id));
	}


	@Override
	public CmdPortOrder createDelWatchCmd(int id){
		// String.valueOf turns 7 into "7", so this order is identical to the one built from the
		// string "7".
		return this.createDelWatchCmd(String.valueOf(id));
	}


	@Override
	public CmdPortOrder createDelWatchCmd(String id){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.WatchDelete.cmd()).concat(id);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.WatchDelete.prio();

		return order;
	}



	@Override
	public CmdPortOrder createGetServicetypeListCmd(){
		String cmd = "";
		// The only builder without an argument: the order text is the bare GetServicetypeList
		// prefix.
		cmd = cmd.concat(CmdPortCmdType.GetServicetypeList.cmd());

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.GetServicetypeList.prio();

		return order;
	}



	@Override
	public CmdPortOrder createServicetypeListCmd(Object[] params) throws UnsupportedTypeException, NullPointerException{
		// A null array is rejected with an explicit message, but a null element is not checked
		// here and reaches convertToString.
		if(params == null) throw new NullPointerException("ParameterList in createServicetypeListCmd is null");
		String[] s = new String[params.length];
		// Elements are converted in array order, so the first unsupported element aborts the whole
		// list.
		for(int i = 0; i < params.length; i++){
			s[i] = convertToString(params[i]);
		}
		return createServicetypeListCmd(s);
	}


	@Override
	public CmdPortOrder createServicetypeListCmd(String[] params){
		String cmd = "";
		// Uses the Get command type's prefix and priority, followed by the comma-joined names:
		// {"a","b"} gives the Get prefix then "a,b".
		cmd = cmd.concat(CmdPortCmdType.Get.cmd()).concat(toStringList(params));

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.Get.prio();

		return order;
	}




	@Override
	public CmdPortOrder createLockAddParamCmd(Object cmdKey) throws UnsupportedTypeException{
		return this.createLockAddParamCmd(convertToString(cmdKey));
	}


	@Override
	public CmdPortOrder createLockAddParamCmd(String cmdKey){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.LockAddParam.cmd()).concat(cmdKey);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.LockAddParam.prio();

		return order;
	}




	@Override
	public CmdPortOrder createLockAddTriggerCmd(Object cmdKey) throws UnsupportedTypeException{
		return this.createLockAddTriggerCmd(convertToString(cmdKey));
	}


	@Override
	public CmdPortOrder createLockAddTriggerCmd(String cmdKey){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.LockAddTrigger.cmd()).concat(cmdKey);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.LockAddTrigger.prio();

		return order;
	}





	@Override
	public CmdPortOrder createLockReleaseParamCmd(Object cmdKey) throws UnsupportedTypeException{
		return this.createLockReleaseParamCmd(convertToString(cmdKey));
	}


	@Override
	public CmdPortOrder createLockReleaseParamCmd(String cmdKey){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.LockReleaseParam.cmd()).concat(cmdKey);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.LockReleaseParam.prio();

		return order;
	}




	@Override
	public CmdPortOrder createLockReleaseTriggerCmd(Object cmdKey) throws UnsupportedTypeException{
		return this.createLockReleaseTriggerCmd(convertToString(cmdKey));
	}


	@Override
	public CmdPortOrder createLockReleaseTriggerCmd(String cmdKey){
		String cmd = "";
		cmd = cmd.concat(CmdPortCmdType.LockReleaseTrigger.cmd()).concat(cmdKey);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = CmdPortCmdType.LockReleaseTrigger.prio();

		return order;
	}





	/**
	 * Maps the five accepted types to text with String.valueOf: Double 2.5 gives "2.5" and Boolean
	 * true gives "true". Any other type, including Long, Short or Character, throws
	 * UnsupportedTypeException. A null argument fails every instanceof test, so the else branch's
	 * getClass() throws NullPointerException instead.
	 */
	private static String convertToString(Object param) throws UnsupportedTypeException{
		if (param instanceof String){
			return (String)param;
		}
		else if (param instanceof Integer){
			return String.valueOf((Integer)param);
		}
		else if (param instanceof Double){
			return String.valueOf((Double)param);
		}
		else if (param instanceof Float){
			return String.valueOf((Float)param);
		}
		else if (param instanceof Boolean){
			return String.valueOf((Boolean)param);
		}
		else {
			throw new UnsupportedTypeException("Trying to convert unsupported parameter type to String: "+param.getClass().getName());
		}
	}






	/**
	 * Static counterpart of the instance builders for any command type: the prefix of cmdType plus
	 * param, with the priority of cmdType.
	 */
	public static CmdPortOrder createDefaultCmd(CmdPortCmdType cmdType, String param){
		String cmd = "";
		cmd = cmd.concat(cmdType.cmd()).concat(param);

		CmdPortOrder order = new CmdPortOrder();
		order.cmd = cmd;
		order.prio = cmdType.prio();

		return order;
	}



	/**
	 * Public entry to the private conversion, with the same accepted types and the same
	 * exceptions.
	 */
	public static String convertParamToString(Object param) throws UnsupportedTypeException{
		return convertToString(param);
	}



	public static String convertParamListToStringList(Object[] params) throws UnsupportedTypeException{
		// s starts as null to mark the first element, so an empty array returns null rather than
		// an empty string; Integer 1 followed by String "x" gives "1,x".
		String s = null;
		for(Object param : params){
			if(s == null){
				s = convertToString(param);
			}
			else{
				s = s.concat(",".concat(convertToString(param)));
			}
		}
		return s;
	}



	public static String toStringList(String[] params){
		String s = "";
		// The first-element flag is kept apart from s, so an empty array returns "" here and
		// {"a","b","c"} gives "a,b,c".
		boolean first = true;
		for(String param : params){
			if(first){
				s = param;
				first = false;
			}
			else{
				s = s.concat(",".concat(param));
			}
		}
		return s;
	}

	
	
}
