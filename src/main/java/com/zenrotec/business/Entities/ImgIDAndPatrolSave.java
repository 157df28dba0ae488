/*
 * Pairs an image id string with a PatrolSave, exposing each through a getter as well as a public
 * field.
 */
package com.zenrotec.business.Entities;

public class ImgIDAndPatrolSave {
    public String getServiceImageId() {
        return serviceImageId;
    }

    public String serviceImageId;

    public PatrolSave patrolSave;

    public PatrolSave getPatrolSave() {
        return patrolSave;
    }



}
