// Stand-in for XBanner's page transformers (the library is not served): how a new page turns in.
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Cube
}
