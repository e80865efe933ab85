package com.j3d.comm.utils;

/**
 * This class is the root for all chain descriptors
 *
 */
public abstract class ChainDescriptor {
    
    /**
     * Defaults to zero until the constructor assigns the chain address passed in.
     */
    private int chainNumber = 0;


   
    /**
     * Class constructor
     *
     * @param chain the chain address
     */
    public ChainDescriptor(int chain) {
        // The chain address is stored as given, with no range check; setChain may replace it
        // later.
        chainNumber = chain;
    }
    
    /**
     * gets the chain address
     * 
     * @return the chain address
     */
    public int getChain() {
        return chainNumber;
    }
    
    /**
     * sets the chain address
     * 
     * @param chain the chain address
     */
    public void setChain(int chain) {
        this.chainNumber = chain;
    }
  
    
    
}
