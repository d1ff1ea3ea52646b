package com.jalrotro.kommander.model.action;

import com.jalrotro.kommander.model.ProgramFile;

import java.util.List;

/**
 * EventBus event for the KommanderMsg_UpdateProgFileList push.
 */
public class KommanderUpdateProgFileAction {
    public final List<ProgramFile> data;

    public KommanderUpdateProgFileAction(List<ProgramFile> data) {
        this.data = data;
    }
}
