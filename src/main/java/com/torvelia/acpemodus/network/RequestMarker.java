/*
 * Declares a member-free interface that tags request task types.
 */
package com.torvelia.acpemodus.network;

public interface RequestMarker {

    /**
     * Marker interface for the async tasks that send requests to the server.
     */
}
