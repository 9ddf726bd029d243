/*
 * Adds a bulk delete to PropertyValueDao, using the inherited connection to remove all values
 * belonging to one group.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class PropertyValueDaoExt extends PropertyValueDao {
    public  PropertyValueDaoExt(Connection conn) {
        super(conn);
    }

    @SneakyThrows
    public  void removeByPropertyValueGroup(String groupId) {
        // Removes every matching row in one statement.
        String sql = "delete from `property_value` where property_value_group_id = ? ";
        try (PreparedStatement pstm = this.conn.prepareStatement(sql)) {
            pstm.setString(1, groupId);
            pstm.executeUpdate();
        }
    }
}
