// Stand-in for MuPDF's FilePicker: not served by any registry; only carries the FilePickerSupport
// interface that the page adapter is given.
package com.artifex.mupdfdemo;

public class FilePicker {

    public interface FilePickerSupport {
        void performPickFor(FilePicker filePicker);
    }
}
