// Stand-in for the MultiType library: the obfuscated name c of MultiTypeAdapter.
package me.drakeet.multitype;

public class c extends MultiTypeAdapter {
}
