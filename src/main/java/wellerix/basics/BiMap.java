package wellerix.basics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map which allows to get the value both by its key and the key by its value
 *
 */
public class BiMap<K, V> {

    /**
     * The two maps are always changed together so that each key maps to exactly one value and each
     * value to exactly one key.
     */
    private final Map<K, V> keyVal = Collections.synchronizedMap(new HashMap<K, V>());
    private final Map<V, K> valKey = Collections.synchronizedMap(new HashMap<V, K>());

    public BiMap() {
    }

    public void clear() {
        keyVal.clear();
        valKey.clear();
    }

    /**
     * Add a key / value pair. If the key was contained already, the pair stored
     * is updated. If the pair was contained already, nothing is done.
     *
     * @param key
     * @param val
     */
    public void put(K key, V val) {
        if (keyVal.containsKey(key)) { //si la cle est contenue
            V old = keyVal.get(key);
            // Calls equals on val, so a null val throws here when the key is already present.
            if (val.equals(old)) {//si la valeur associ%%e est la meme, on n'a rien a faire
                return;
            }
            // The key's old value is removed from both maps, so that value no longer points back
            // to this key.
            keyVal.remove(key);
            valKey.remove(old);
        }
        /* On utilise le fait que l'on supprime les anciennes valeurs
         associ%%es aux cl%%es puis les cl%%es aux anciennes valeurs
         lorsque la cl%% change de valeur. De la sorte :
         - si aucune cl%% ne change de valeur, on ne passe ici qu'une fois
         - si une valeur change de cl%%, on n'entre qu'une seule fois ici
         - si une cl%% change 2 fois de valeur, on repasse ici deux fois
         Ceci ne permet pas d'insertion de valeur nulle mais au moins les
         op%%rations remove avec l'objet seul du coup fonctionnent.
         */
        if (valKey.containsKey(val)) { //si la valeur est contenue
            K old = valKey.get(val);
            // Calls equals on key, so a null key throws here when the value is already present.
            if (key.equals(old)) {//si la cl%% associ%%e est la meme, on n'a rien a faire
                return;
            }
            keyVal.remove(old);
            valKey.remove(val);
        }

        keyVal.put(key, val);
        valKey.put(val, key);
    }   //put

    public Set<K> keySet() {
        return keyVal.keySet();
    }

    public Set<V> valSet() {
        return valKey.keySet();
    }

    public K getKey(V val) {
        return valKey.get(val);
    }

    public V getVal(K key) {
        return keyVal.get(key);
    }

    public boolean containsKey(K key) {
        return keyVal.containsKey(key);
    }

    public boolean containsVal(V val) {
        return valKey.containsKey(val);
    }

    public void removeKey(K key) {
        V val = keyVal.get(key);
        // A missing key and a key mapped to null look the same here, and both lead to doing
        // nothing.
        if (val == null) {
            return;
        }
        keyVal.remove(key);
        valKey.remove(val);
    }

    public void removeVal(V val) {
        K key = valKey.get(val);
        if (key == null) {
            return;
        }
        keyVal.remove(key);
        valKey.remove(val);
    }
}
