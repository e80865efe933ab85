/*
 * Holds a device capability as a raw string value plus the pieces an optional regex pattern
 * extracts from it. setValue stores a changed value and re-parses at once, while the index getters
 * parse lazily on first access. The typed getters convert one piece and throw
 * ValueNotPresentException when it is absent or will not convert.
 */
package com.j3d.comm.betty.browser.capability;

import com.j3d.comm.exceptions.ValueNotPresentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceCapability<K> implements Capability<K, String> {
	
	protected final Object lock = new Object();
	
	protected final K key;//<- provided at construction time
	protected String val = null;
	protected Pattern pattern = null;
	/**
	 * Source text of pattern; the copy constructor recompiles it when the source instance has no
	 * pattern.
	 */
	protected String regex = null;
	/**
	 * Pieces extracted by parse; created on the first parse, then cleared and refilled in place so
	 * unmodView stays a live read-only view of it.
	 */
	protected LinkedList<String> parsedVals = null;
	private List<String> unmodView = null;
	
	public DeviceCapability(K key, Pattern pattern, String initVal) {
		this.key = key;
		this.pattern = pattern;
		this.regex = this.pattern == null? null : this.pattern.pattern();
		this.val = initVal;
	}
	
	public DeviceCapability(K key, Pattern pattern) {
		this(key, pattern, null);
	}
	
	public DeviceCapability(DeviceCapability<K> copyMe) {
		this.key = copyMe.key;
		this.val = copyMe.val;
		if(copyMe.pattern != null){
			this.pattern = copyMe.pattern;
			this.regex = pattern.pattern();
		}else{
			this.setRegex(copyMe.regex);
		}
		if(copyMe.parsedVals != null){
			// The copy gets its own list holding the same strings, so parsing either instance
			// leaves the other's pieces unchanged.
			this.parsedVals = new LinkedList<String>(Arrays.asList(copyMe.parsedVals.toArray(new String[copyMe.parsedVals.size()])));
			this.unmodView = Collections.unmodifiableList(parsedVals);
		}
	}
	
	@Override
	public String getValue() {
		synchronized(lock){
			return val;
		}
	}
	
	@Override
	public boolean setValue(String val){//<- auto-parse on call
		synchronized(lock){
			// The comparison ignores case, so changing "ON" to "on" returns false and does not
			// re-parse.
			if(this.val != null ? this.val.equalsIgnoreCase(val) : val == null){
				return false;
			}else{
				this.val = val;
			}
		}
		parse();
		return true;
	}

	@Override
	public K getKey() {
		synchronized(lock){
			return key;
		}
	}

	@Override
	public String getStringVal() {
		synchronized(lock){
			return String.valueOf(val);
		}
	}

	@Override
	public String getStringKey() {
		synchronized(lock){
			return String.valueOf(key);
		}
	}
	
	private void setRegex(String regex){
		// A null or empty regex leaves pattern and regex untouched; on a compile failure the error
		// is printed, regex keeps the text and pattern stays as it was.
		if(regex == null || regex.isEmpty()){
			return;
		}
		this.regex = regex;
		try{
			this.pattern = Pattern.compile(regex);
		}catch(Throwable t){
			System.err.println("Error while compilinrg regex to Pattern. Details follow.\nError message:\n" + t.toString());
		}
		
	}
	
	public List<String> parse(){
		synchronized(lock){
			
			// Reusing and clearing the same list keeps any view handed out earlier in step with
			// the latest parse.
			if(parsedVals == null){
				parsedVals = new LinkedList<String>();
				unmodView = Collections.unmodifiableList(parsedVals);
			}else{
				parsedVals.clear();
			}
			
			// Without a pattern the whole value becomes the only piece, or the list stays empty
			// for a null value.
			if(pattern == null){
				if(val != null){
					parsedVals.add(val);
				}
				return parsedVals;
			}
			
			try{
				Matcher m = pattern.matcher(val);
				// Only the first match counts and each capture group becomes one piece: pattern
				// (\d+)-(\d+) on "12-34" yields ["12", "34"].
				if(m.find()){
					for(int i = 1; i <= m.groupCount(); i++ ){
						parsedVals.add(m.group(i));
					}
				}
			}catch(Throwable t){
				System.err.println("Error while parsing value. Details follow.\nError message:\n" + t.toString());
			}finally{//<- nothing parsed -> add raw value then
				// When nothing was extracted the raw value is kept as the single piece, so index 0
				// still returns it.
				if(parsedVals.isEmpty() && val != null){
					parsedVals.add(val);
				}
			}
		}
		return unmodView;
	}
	
	public Pattern getPattern(){
		return pattern;
	}
	
	/**
	 * 
	 * @return Parsed values. If not parsed yet it will automatically call parse() method for you.
	 */
	public List<String> getParsedVals(){
		// An empty list counts as unparsed, so a value with no pieces is parsed again on every
		// call.
		if(parsedVals == null || parsedVals.isEmpty()){
			return parse();
		}
		synchronized (lock) {
			return unmodView;
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValueAt(T clazz, int index) throws ValueNotPresentException{
		
		if(clazz instanceof Integer){
			return (T) getIntValueAt(index);
		}
		if(clazz instanceof Long){
			return (T) getLongValueAt(index);
		}
		if(clazz instanceof Float){
			return (T) getFloatValueAt(index);
		}
		if(clazz instanceof Double){
			return (T) getDoubleValueAt(index);
		}
		if(clazz instanceof Boolean){
			return (T) getBoolValueAt(index);
		}
		
		return (T) getValueAt(index);
	}
	
	/**
	 * This will auto-parse value for you on first call (if not previously parsed) 
	 * 
	 * @param index position of the parsed value
	 * @return parsed value at index, or null if there is none
	 */
	public String getValueAt(int index){//auto parse on first access
		if(parsedVals == null || parsedVals.isEmpty()){
			parse();
		}
		synchronized (lock) {
			if(parsedVals.size() > index){
				return parsedVals.get(index);
			}else{
				return null;
			}
		}
	}
	
	public Integer getIntValueAt(int index) throws ValueNotPresentException {
		String tmp = getValueAt(index);
		// A missing piece and one that does not parse both surface as ValueNotPresentException;
		// the Long, Float and Double getters below follow the same steps.
		if(tmp == null){ throw new ValueNotPresentException(); }
		try{
			return Integer.valueOf(tmp);
		}catch(NumberFormatException ex){
			throw new ValueNotPresentException("Impossible to create requested value type (Integer)");
		}
	}
	
	public Long getLongValueAt(int index) throws ValueNotPresentException {
		String tmp = getValueAt(index);
		if(tmp == null){ throw new ValueNotPresentException(); }
		try{
			return Long.valueOf(tmp);
		}catch(NumberFormatException ex){
			throw new ValueNotPresentException("Impossible to create requested value type (Long)");
		}
	}
	
	public Float getFloatValueAt(int index) throws ValueNotPresentException {
		String tmp = getValueAt(index);
		if(tmp == null){ throw new ValueNotPresentException(); }
		try{
			return Float.valueOf(tmp);
		}catch(NumberFormatException ex){
			throw new ValueNotPresentException("Impossible to create requested value type (Float)");
		}
	}
	
	public Double getDoubleValueAt(int index) throws ValueNotPresentException {
		String tmp = getValueAt(index);
		if(tmp == null){ throw new ValueNotPresentException(); }
		try{
			return Double.valueOf(tmp);
		}catch(NumberFormatException ex){
			throw new ValueNotPresentException("Impossible to create requested value type (Double)");
		}
	}
	
	public Boolean getBoolValueAt(int index) throws ValueNotPresentException {
		String tmp = getValueAt(index);
		if(tmp == null){ throw new ValueNotPresentException(); }
		// Only the exact lower-case "true" or "false" convert; "TRUE" or "yes" throws.
		if(tmp.matches("true|false")){
			return Boolean.valueOf(tmp);
		}else{
			throw new ValueNotPresentException("Impossible to create requested value type (Boolean)");
		}
	}
}
