/*
 * Carries the result of one reset: the device number and the XPort's IP and MAC, plus a failure
 * message that stays null unless the four-argument constructor is used. The no-argument form
 * starts with number 0 and empty strings.
 */
package wellerix.basics;

public class XPortAnswer {
    public int deviceID;
    public String xportIP;
    public String xportMAC;
    public String resetFailedMessage;
    
    public XPortAnswer(){
        deviceID = 0;
        xportMAC = "";
        xportIP = "";
    }
    
    public XPortAnswer(String xportMac, String xportIP, int devNum){
        this.xportMAC = xportMac;
        this.xportIP = xportIP;
        this.deviceID = devNum;
    }
    
    public XPortAnswer(String xportMac, String xportIP, int devNum, String resetFailedMessage){
        this.xportMAC = xportMac;
        this.xportIP = xportIP;
        this.deviceID = devNum;
        this.resetFailedMessage = resetFailedMessage;
    }
}
