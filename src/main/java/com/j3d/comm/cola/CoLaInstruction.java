/*
 * Holds one instruction as a mnemonic and a parameter string, built from typed values or parsed
 * from bracketed text; toString writes the same "[mnemo param]" form the text constructor reads
 * back.
 */
package com.j3d.comm.cola;

public class CoLaInstruction {
  public String mnemo, param;
  
  public CoLaInstruction(String mnemo, String param) {
    this.mnemo = mnemo;
    this.param = param;
  }
  
  public CoLaInstruction(String mnemo, double param) {
    this.mnemo = mnemo;
    this.param = String.valueOf(param);
  }
  
  public CoLaInstruction(String mnemo, float param) {
    this.mnemo = mnemo;
    this.param = String.valueOf(param);
  }
  
  public CoLaInstruction(String mnemo, int param) {
    this.mnemo = mnemo;
    this.param = String.valueOf(param);
  }
  
  public CoLaInstruction(String mnemo, boolean param) {
    this.mnemo = mnemo;
    this.param = param?"1":"0";
  }
  
  
  public CoLaInstruction(String instr) {
    // Example: "[abcd 12]" gives mnemo "abcd" and, after trimming, param "12"; without both
    // brackets both fields are empty and isValid is false.
    int start = instr.indexOf('[');
    int end = instr.indexOf(']');
    if (start>=0 && end>=0) {
      mnemo = instr.substring(start+1, start+5);
      if (instr.charAt(start+5)==']')
        param="";
      else
        param = instr.substring(start+5, end).trim();
    } else {
      mnemo="";
      param="";
    }
  }
  
  public CoLaInstruction(CoLaInstruction ori) {
    copy(ori);
  }
  
  public void copy(CoLaInstruction ori) {
    this.mnemo = new String(ori.mnemo);
    this.param = new String(ori.param);
  }
  
  @Override
  public String toString() {
    return "["+mnemo+" "+param+"]";
  }
  
  public boolean isValid()
  { return mnemo.length()==4;
  }
  
  @Override
  public boolean equals(Object obj) {
    if ( obj instanceof CoLaInstruction ) {
      CoLaInstruction instr = (CoLaInstruction)obj;
      // Only the mnemonic is compared, ignoring case, so instructions with different parameters
      // are equal; other types compare by identity.
      return this.mnemo.equalsIgnoreCase(instr.mnemo);
    }
    return super.equals(obj);
  }
}
