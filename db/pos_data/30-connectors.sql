-- pos_data: rows read by the connectors. Re-runnable: drops and refills its own table.
-- live state of each nozzle in the current shift, kept by the 3S POS; the sales panel (StationConfig.loadPumps) shows it
drop table if exists gun_status;
create table gun_status (island varchar(2) not null default '', gun_no varchar(2) not null default '', amount numeric(12,2) not null default 0,
  qty integer not null default 0, status varchar(10) not null default '', link varchar(10) not null default '', primary key (island, gun_no));
insert into gun_status values ('01', '01', 1520.50, 52, '等待', '連線'), ('01', '02', 860, 29, '加油', '連線'), ('02', '03', 0, 0, '', '離線');
