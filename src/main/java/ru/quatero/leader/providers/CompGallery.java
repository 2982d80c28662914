package ru.quatero.leader.providers;

/**
 * An image of a company's gallery (table CompGallery).
 */
public class CompGallery extends Gallery {
    long mCompanyId;

    public CompGallery() {
    }

    public void setCompanyId(int companyId) { mCompanyId = companyId; }
}
