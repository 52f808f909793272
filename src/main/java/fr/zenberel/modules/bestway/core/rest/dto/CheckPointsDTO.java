/*
 * Simple XML mapping for a root element that holds checkpoint entries in the ns2 namespace.
 */
package fr.zenberel.modules.bestway.core.rest.dto;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(prefix="ns2", reference="http://data.example/mobmgrdata_1")
@Root
public class CheckPointsDTO {

    /**
     * Entries are inline, with no wrapper element, and optional, so the getter returns null when
     * none are present.
     */
    @ElementList(inline=true, required=false)
    @Namespace(prefix="ns2")
    private List<CheckPointDTO> list;

    public List<CheckPointDTO> getCheckPoints() {
        return list;
    }
}
