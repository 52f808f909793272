/*
 * Converts parsed checkpoint DTOs into model CheckPoint objects by copying hour, node, time and
 * track field by field. The public entry point returns an empty list for null input and reverses
 * the DTO order; the private helpers do the same mapping but keep the order.
 */
package fr.zenberel.modules.bestway.core.rest.converter;

import fr.zenberel.modules.bestway.core.model.CheckPoint;
import fr.zenberel.modules.bestway.core.rest.dto.CheckPointDTO;
import fr.zenberel.modules.bestway.core.rest.dto.CheckPointsDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckPointConverter {

    public static ArrayList<CheckPoint> fromDTO(CheckPointsDTO dto){

        ArrayList<CheckPoint> checkPoints = new ArrayList<>();

        if(dto == null || dto.getCheckPoints() == null) return checkPoints;

        for(CheckPointDTO point : dto.getCheckPoints()){
            checkPoints.add(new CheckPoint(point.getHour(), point.getNode(), point.getTime(), point.getTrack()));
        }

        // Reversed after all entries are added, so the DTO order A, B, C comes back as C, B, A.
        Collections.reverse(checkPoints);

        return checkPoints;
    }

    private static List<CheckPoint> fromTilesMarkers(List<CheckPointDTO> list) {

        List<CheckPoint> checkPointList = new ArrayList<>();

        if (list == null) return checkPointList;

        for (CheckPointDTO dto : list) {
            checkPointList.add(fromMarkerDTO(dto));
        }
        return checkPointList;
    }

    private static CheckPoint fromMarkerDTO(CheckPointDTO dto) {

        return new CheckPoint(dto.getHour(), dto.getNode(), dto.getTime(), dto.getTrack());
    }
}
