package ist.palcom.hgraph;

import ist.palcom.base.HashMap;
import ist.palcom.base.StringBuilder;

import java.util.Iterator;

public class ValueFunc {

	private HashMap values;

	/**
	 * The node's FuncFunc, whose listeners hear the changes made through setValue with a caller
	 * path.
	 */
	private FuncFunc ff;

	public ValueFunc(FuncFunc ff){
		this.ff = ff;
	}

	/**
	 * Returns 6 on a repeated name and keeps the stored value.
	 */
	public int addValue(Value value){
		if(values == null){
			values = new HashMap();
		}

		if(values.containsKey(value.getName())){
			return 6;
		}

		values.put(value.getName(),value);


		return 0;
	}

	public int removeValue(String name){
		if(values == null){
			return 0;
		}

		values.remove(name);

		return 0;

	}

	/**
	 * Replaces any existing value, unlike addValue. The addValue call only creates the map, and
	 * the put below overwrites its entry.
	 */
	public int setValue(String name,Object value){

		if(values == null){
			addValue(new Value(name,value));
		}

		values.put(name,new Value(name,value));

		return 0;
	}

	/**
	 * Sets the value for the caller at callerPath and tells the node's listeners, with the same
	 * command and argument that a cmd_setvalue event carries.
	 */
	public int setValue(String name, Object value, Path callerPath){
		int status = setValue(name, value);
		ff.trigger(ValueHandler.CMD_SETVALUE, new Value(ValueHandler.CMD_SETVALUE, new Value(name, value)));
		return status;
	}

	public Value getValue(String name){

		if(values == null){
			return null;
		}

		// Returns the stored Value wrapper, not its payload.
		return (Value)values.get(name);

	}






	/**
	 * Iterates over the stored Values.
	 */
	public Iterator valueIterator(){
		return values == null ? java.util.Collections.emptyIterator() : values.iterator();
	}

	public String printValues(int indent){

		if(values == null || values.size() == 0){
			return "";
		}else{

			String ind = "";
			StringBuilder build = StringBuilder.instantiate();
			for(int i=0;i<=indent;i++){
				build.append(" ");
			}
			ind = build.toString();

			build.append("---> Values --------------------------\r\n");
			Iterator iter = values.iterator();
			while(iter.hasNext()){

				build.append(ind);
				build.append("> ");
				build.append(((Value)iter.next()).toString());
				build.append("\r\n");

			}
			build.append(ind);
			build.append("--------------------------------------\r\n");

			return build.toString();
		}

	}



}
