package com.dorritix.data;

/**
 * Identifies an item a module is asked to open, update or delete. The first value is the item's
 * type (the view type for ApplicationInterface.getData); the other four are the keys the module
 * that handles the item reads. An item handed to a module's item handler (the activity list, My
 * Day's follow-ups) carries its owner's user code first and the record's code as the third key.
 */
public class ModuleItemData {

    private final int type;
    private final int key1;
    private final int key2;
    private final int key3;
    private final int key4;

    /**
     * The keys are positional. For an item handed to an item handler, key1 must be the owner's
     * user code and key3 the record's code, which getKey3 returns.
     */
    public ModuleItemData(int type, int key1, int key2, int key3, int key4) {
        this.type = type;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
    }

    public int getType() {
        return type;
    }

    public int getKey3() {
        return key3;
    }
}
