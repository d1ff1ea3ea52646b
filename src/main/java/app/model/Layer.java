/*
 * Describes one placed window: its position, an optional crop and the source it shows. The source
 * CellConfig is resolved lazily from the current ServerSession's sourceGroups and cached in
 * source. setGroupAndSource switches that source, clearing the crop and resolving the new one.
 * getDisplayRect expresses either a region of the source or the crop as fractions of the source
 * size.
 */
package app.model;

import android.graphics.RectF;

import logging.Logger;

public class Layer {
    public int flag;
    public int groupId;
    public Bounds position;
    public Bounds crop;
    public boolean cropped;
    public Bounds lastPosition;
    public int tag;
    public int value;
    public int extra;
    public boolean active;
    public int order;
    public int regionIndex;
    public int sourceId;
    private CellConfig source;
    public int sourceType;
    public int winId;
    /**
     * Every cropped getDisplayRect call reuses this object, so callers receive the same instance
     * and see it overwritten by the next call.
     */
    RectF displayRect = new RectF();

    public RectF getDisplayRect() {
        CellConfig source = getSource();
        if (source == null) {
            Logger.log(ServerSession.getCurrent().server.getIp(), ServerSession.getCurrent(), ServerSession.getCurrent().sourceGroups, this.groupId, this.sourceId);
            return null;
        }
        if (!source.isReady()) {
            return null;
        }
        // A nonzero regionIndex takes precedence over the crop; otherwise null is returned unless
        // cropped is set.
        if (this.regionIndex != 0) {
            ScaledRegion region = source.getRegion(this.regionIndex);
            if (region == null) {
                return null;
            }
            return region.toScaledRect(source);
        } else if (!this.cropped) {
            return null;
        } else {
            // The crop is divided by the source size: a crop at x=480 with width 960 on a
            // 1920-wide source gives left 0.25 and right 0.75.
            RectF rectF = this.displayRect;
            rectF.left = ((float) this.crop.posX) / ((float) source.width);
            rectF.right = ((float) (this.crop.posX + this.crop.width)) / ((float) source.width);
            rectF.top = ((float) this.crop.posY) / ((float) source.height);
            rectF.bottom = ((float) (this.crop.posY + this.crop.height)) / ((float) source.height);
            return rectF;
        }
    }

    public CellConfig getSource() {
        CellConfig cellConfig = this.source;
        if (cellConfig != null) {
            return cellConfig;
        }
        if (ServerSession.getCurrent().sourceGroups == null) {
            Logger.log(ServerSession.getCurrent().server.getIp(), ServerSession.getCurrent().sourceGroups);
            return null;
        }
        // sourceType 5 and 6 both look in group 0, indexed by groupId and by sourceId
        // respectively; any other type indexes group groupId, then sourceId.
        if (this.sourceType == 5) {
            this.source = ServerSession.getCurrent().sourceGroups.get(0).get(this.groupId);
        } else if (this.sourceType == 6) {
            this.source = ServerSession.getCurrent().sourceGroups.get(0).get(this.sourceId);
        } else {
            this.source = ServerSession.getCurrent().sourceGroups.get(this.groupId).get(this.sourceId);
        }
        return this.source;
    }

    /**
     * Does nothing when both ids are unchanged; crop must already be non-null because its fields
     * are zeroed here.
     */
    public void setGroupAndSource(int groupId, int sourceId) {
        if (groupId != this.groupId || sourceId != this.sourceId) {
            this.cropped = false;
            this.crop.posX = 0;
            this.crop.width = 0;
            this.crop.posY = 0;
            this.crop.height = 0;
            this.groupId = groupId;
            this.sourceId = sourceId;
            // Clearing the cache first forces getSource to look up the new ids instead of
            // returning the old source.
            this.source = null;
            this.source = getSource();
        }
    }

    public String toString() {
        return "Layer{winId=" + this.winId + ", groupId=" + this.groupId + ", sourceId=" + this.sourceId + ", order=" + this.order + ", flag=" + this.flag + ", pos=" + this.position + ", crop=" + this.crop + ", isCrop=" + this.cropped + ", lastPos=" + this.lastPosition + ", source=" + this.source + '}';
    }
}
