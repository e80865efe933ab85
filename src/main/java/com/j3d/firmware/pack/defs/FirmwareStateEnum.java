package com.j3d.firmware.pack.defs;

import com.j3d.generics.version.M3Version;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Enum denoting the state of firmware objects in a firmware pack.
 *
 */
public enum FirmwareStateEnum {

    /**
     * getCombinedState returns the highest ordinal, so declaration order ranks severity;
     * reordering changes combined results.
     */
    Unknown,
    UpToDate, // exact match in flash
    Ghost,
    Downgradable, // newer firmware in flash
    Upgradable, // older firmware in flash
    Unchecked,
    Different,
    OtherFlavour; // Flavours are different

    /**
     * Compares versions and translates the comparative result to this enum
     *
     * @param fileVersion Version of compared firmware file
     * @param deviceVersion Version of firmware in flash
     * @return UpToDate, Upgradable or Downgradable
     */
    public static FirmwareStateEnum fromM3Versions(M3Version fileVersion, M3Version deviceVersion) {
        // Any result other than equal or newer, including versions that cannot be ordered, is
        // reported as Downgradable.
        if (fileVersion.isEqualTo(deviceVersion)) {
            return UpToDate;
        } else if (fileVersion.isNewerThan(deviceVersion)) {
            return Upgradable;
        } else {
            return Downgradable;
        }
    }

    /**
     * Collects a summary of all the states and pick the most serious one to
     * return to state that makes the most sense when viewing the collective
     * result
     *
     * @param states providers whose states are combined
     * @return the state with the highest ordinal, or Unknown
     */
    public static FirmwareStateEnum getCombinedState(Collection<? extends FirmwareStateProvider> states) {
        // An empty collection yields Unknown, the lowest ordinal.
        FirmwareStateEnum result = Unknown;

        for (FirmwareStateProvider state : states) {
            FirmwareStateEnum fwrState = state.getFirmwareState();

            // Only a strictly higher ordinal replaces the current result, so with ties the first
            // state found is kept.
            if (result.compareTo(fwrState) < 0) {
                result = fwrState;
            }
        }

        return result;
    }

    /**
     * Collects an 'inner' set of all the states present in the presented
     * collection and returns it.
     *
     * @return A set of states containing the unique states of all
     * FirmwareState instances
     */
    public static Set<FirmwareStateEnum> getSetOfStates(Collection<? extends FirmwareStateProvider> states) {
        // An EnumSet iterates in declaration order and rejects null, so a provider returning a
        // null state throws here.
        Set<FirmwareStateEnum> result = EnumSet.noneOf(FirmwareStateEnum.class);

        for (FirmwareStateProvider state : states) {
            result.add(state.getFirmwareState());
        }

        return result;
    }
}
