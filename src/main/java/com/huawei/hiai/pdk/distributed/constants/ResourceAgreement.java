/*
 * Publishes twenty fixed terminal node attribute names that a capability needs, in one list
 * wrapped by Collections.unmodifiableList, so add, remove or set calls on it throw
 * UnsupportedOperationException.
 */
package com.huawei.hiai.pdk.distributed.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Agreement definition capabilities
 *
 */
public class ResourceAgreement {
    /**
     * List of terminal node attributes required by a capability
     */
    public final static List<String> PROPERTY_NAMES = Collections
            .unmodifiableList(Arrays.asList("terminal_id", "is_local_terminal",
                    "is_power_supply", "soc_version", "free_ram", "free_rom", "battery_level","bandwidth",
                    "cpu_load","microphone_type","is_speaker_occupied","speaker_volume","is_microphone_free",
                    "voice_intensity","signal_noise_ratio","wakeup_data_save_time","wifi_strength",
                    "is_headset_connected","terminal_active_state","terminal_name"));

    /**
     * Private so the class serves only as a holder of the static list.
     */
    private ResourceAgreement() {
    }
}
